/*
 * Connects the app to in-app billing through BillingService, a PurchaseObserver subclass and
 * PurchaseDatabase, and reports outcomes to native code through three static native methods. The
 * constructor stores the instance in a static field, which the static IsBillingSupported and
 * RequestPurchase use; before that they return false. The observer is registered in the
 * constructor and in onStart, and unregistered in onStop. When billing is reported supported,
 * transactions are restored until a flag in MainActivity's private preferences is set.
 */
package com.lornevo.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

public class InAppBillingHelper {

	/**
	 * Set by the most recent constructor call.
	 */
	private static InAppBillingHelper sInAppBillingHelper = null;
	
	public static boolean IsBillingSupported()
	{
		return sInAppBillingHelper == null ? false : sInAppBillingHelper.mBillingService.checkBillingSupported();
	}

	public static boolean RequestPurchase(String productId, String developerPayload)
	{
		return sInAppBillingHelper == null ? false : sInAppBillingHelper.mBillingService.requestPurchase(productId, developerPayload);
	}
	
    private GamelabPurchaseObserver mPurchaseObserver;
    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;
    private Handler mObserverHandler;
    
    private static final String DB_INITIALIZED = "db_initialized";
    
    public InAppBillingHelper() {
    	
    	sInAppBillingHelper = this;

        // Bound to the looper of the thread that builds the helper; the observer gets this
        // handler.
        mObserverHandler = new Handler();
        
        mPurchaseObserver = new GamelabPurchaseObserver(mObserverHandler);
        
        mBillingService = new BillingService();
        mBillingService.setContext(MainActivity.instance);
        
        mPurchaseDatabase = new PurchaseDatabase(MainActivity.instance);
        // Registered here as well as in onStart, so the observer is in place from construction on.
        ResponseHandler.register(mPurchaseObserver);
        
        // The answer is only logged here; restoring is triggered from onBillingSupported.
        if (!mBillingService.checkBillingSupported()) {
            Log.e("JAVA", "Billing Not Supported");
        } else {
            Log.e("JAVA", "Billing Supported");
        }        
    }
    
    public void onDestroy() {
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }
    
    public void onStart() {
        ResponseHandler.register(mPurchaseObserver);
    }

    public void onStop() {
        ResponseHandler.unregister(mPurchaseObserver);
    }
    
    /**
     * Implemented in native code and called from the observer's callbacks.
     */
    public static native void onPaymentSuccess(String productId, String developerPayload);
    public static native void onPaymentFailed(String productId, String developerPayload);
    public static native void onPaymentCanceled(String productId, String developerPayload);
    
    private class GamelabPurchaseObserver extends PurchaseObserver {
        public GamelabPurchaseObserver(Handler handler) {
            super(MainActivity.instance, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (supported) {
                restoreDatabase();
            }
        }

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			
			// result of onRequestPurchase or onRestoreTransaction
			if (purchaseState == Consts.PurchaseState.PURCHASED)
			{
				onPaymentSuccess(itemId, developerPayload);
			}
		}

	    /**
	     * Called when an in-app billing request returns
	     * @param request - the request
	     * @param responseCode - the response code; RESULT_OK on success
	     */
	    @Override
	    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        	// RESULT_OK reports nothing here; success comes through onPurchaseStateChange.
        	// RESULT_USER_CANCELED maps to onPaymentCanceled, and any other non-OK code maps to
        	// onPaymentFailed.
        	if (responseCode != Consts.ResponseCode.RESULT_OK)
        	{
        		if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
        		{
        			onPaymentCanceled(request.mProductId, request.mDeveloperPayload);
        		}
        		else
        		{
        			onPaymentFailed(request.mProductId, request.mDeveloperPayload);
        		}
	        }
	    }
		
	    /**
	     * Called when an in-app billing restore transactions request returns
	     * @param request the request
	     * @param responseCode the response code; RESULT_OK on success
	     */
	    @Override
	    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
	        // The flag is set only on success, so a failed restore is tried again on the next
	        // onBillingSupported(true).
	        if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// mark db initialized
	            SharedPreferences prefs = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
	            SharedPreferences.Editor edit = prefs.edit();
	            edit.putBoolean(DB_INITIALIZED, true);
	            // commit writes synchronously and returns whether the write succeeded; that result
	            // is ignored.
	            edit.commit();
	        }
	    }
    }
    
    /**
     * A missing flag reads as false, so the first time billing is reported supported, a restore is
     * requested.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
        	mBillingService.restoreTransactions();
        }
    }
}
