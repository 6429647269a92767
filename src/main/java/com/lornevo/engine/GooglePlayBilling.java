/*
 * Static bridge between native game code and an IabHelper for in-app purchases. IabInit must run
 * first: it sets up the helper, reports the result through onIabSetupFinishedStaticCallback, and
 * then starts a restore. A purchase is tracked through the single pair mIabCurrentSku and
 * mIabCurrentIsConsumable, so a second request before the first finishes overwrites them.
 * Consumable products registered beforehand with IabSendProductInfo are consumed after purchase or
 * restore. Other owned products are reported as bought or restored through the native callbacks,
 * with 1 for success and 0 for failure.
 */
package com.lornevo.engine;

import android.util.Log;

import com.lornevo.engine.util.IabHelper;
import com.lornevo.engine.util.IabResult;
import com.lornevo.engine.util.Inventory;
import com.lornevo.engine.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for in-app purchasing.
 */
public class GooglePlayBilling
{
    // Debug tag, for logging
    private static final String LOG_TAG = "GooglePlayBilling";
    /**
     * Read once, when the class is first initialized, so it holds whatever activity instance
     * existed at that moment.
     */
    private static MainActivity sActivity = MainActivity.getInstance();

    public static IabHelper getHelper()
    {
        return mIabHelper;
    }

    /**
     * Each call replaces mIabHelper. On successful setup, the same inventory query as
     * IabRestorePurchases starts at once, so restore callbacks can follow the setup callback
     * without a separate request.
     */
    public static void IabInit(final String aBase64EncodedPublicKey)
    {
        Log.d(LOG_TAG, "IabInit");

        mIabHelper = new IabHelper(sActivity, aBase64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mIabHelper.enableDebugLogging(true);

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                Log.d(LOG_TAG, "onIabSetupFinished");

                if (!result.isSuccess()) {
                    Log.d(LOG_TAG, "Problem setting up in-app billing: " + result);

                    onIabSetupFinishedStaticCallback(0);
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                else {
                    Log.d(LOG_TAG, "Setup successful.");

                    onIabSetupFinishedStaticCallback(1);

                    Log.d(LOG_TAG, "Start restore purchases");
                    mIabHelper.queryInventoryAsync(mIabGotInventoryListener);
                }
            }
            public void onIabServiceDisconnected()
            {
                Log.d(LOG_TAG, "onIabServiceDisconected");

                onIabServiceDisconectedStaticCallback();
            }
        });
    }

    /**
     * Overwrites the current SKU and consumable flag that the purchase listener later reads; the
     * developer payload is empty. Before IabInit the helper is null, and the call returns without
     * any callback.
     */
    public static void IabRequestPayment(final String aProductId, final boolean aIsConsumable)
    {
        Log.d(LOG_TAG, "IabRequestPayment" + aProductId);

        mIabCurrentSku = new String(aProductId);
        mIabCurrentIsConsumable = aIsConsumable;

        String payload = "";

        if (mIabHelper != null)
            mIabHelper.launchPurchaseFlow(sActivity, mIabCurrentSku, RC_REQUEST, mIabPurchaseFinishedListener, payload);
    }

    /**
     * IabInit must have run first, because mIabHelper is used here without a null check.
     */
    public static void IabRestorePurchases()
    {
        Log.d(LOG_TAG, "Start restore purchases");
        mIabHelper.queryInventoryAsync(mIabGotInventoryListener);
    }

    /**
     * Must be called for each consumable SKU before a restore; SKUs not registered here are
     * treated as non-consumable and reported as restored. A second call for the same SKU replaces
     * the earlier entry.
     */
    public static void IabSendProductInfo(final String aProductId, final boolean aIsConsumable)
    {
        Log.d(LOG_TAG, "IabSendProductInfo " + aProductId + "consumable = " + aIsConsumable);

        IabPurchaseInfo aPurchaseInfo = new IabPurchaseInfo();
        aPurchaseInfo.consumable = aIsConsumable;

        mIabPurchaseInfo.put(aProductId, aPurchaseInfo);
    }

    /** The developer payload is read but not checked; every purchase is accepted. */
    private static boolean verifyDeveloperPayload(Purchase p)
    {
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Null until IabInit; every listener below calls through it.
     */
    private static IabHelper mIabHelper = null;
    // Request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Product of the purchase flow in progress, which the purchase listener uses for its
     * callbacks. Consume callbacks use the purchase's own SKU instead.
     */
    private static String mIabCurrentSku = new String();
    private static boolean mIabCurrentIsConsumable = false;

    // Listener that's called when a purchase flow finishes
    private static IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // On failure, response 7 consumes the item when it is consumable and has a purchase
            // object, and otherwise reports success (1). Any other failure reports 0. On success,
            // consumables are consumed and all other products report 1. Consumed items are
            // reported by the consume listener, not here.
            if (result.isFailure())
            {
                Log.d(LOG_TAG, "Error purchasing: " + result);

                // 7 = item already owned
                if (result.getResponse() == 7)
                {
                    if (mIabCurrentIsConsumable && purchase != null)
                    {
                        Log.d(LOG_TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED mIabCurrentIsConsumable");

                        mIabHelper.consumeAsync(purchase, mIabConsumeFinishedListener);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED callback");
                        Log.d(LOG_TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED mIabCurrentSku " + mIabCurrentSku);
                        onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
                    }
                }
                else
                {
                    onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
                }
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                Log.d(LOG_TAG, "Error purchasing. Authenticity verification failed.");

                onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
            }
            else
            {
                Log.d(LOG_TAG, "Purchase successful.");

                if (mIabCurrentIsConsumable && purchase != null) {
                    mIabHelper.consumeAsync(purchase, mIabConsumeFinishedListener);
                }
                else
                {
                    onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
                }
            }
        }
    };

    // Called when consumption is complete
    private static IabHelper.OnConsumeFinishedListener mIabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Reports the consumed purchase's own SKU, whatever mIabCurrentSku holds: 1 when
        // consumption succeeded, 0 otherwise.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(LOG_TAG, "Consumption finished 1 of 2. Purchase: " + purchase + ", result: " + result);
            Log.d(LOG_TAG, "Consumption finished 2 of 2. Purchase id: " + purchase.getSku() + ", mIabCurrentSku = " + mIabCurrentSku);

            if (result.isSuccess()) {
                Log.d(LOG_TAG, "Consumption successful. Provisioning.");
                onIabPaymentResultStaticCallback(purchase.getSku(), 1);
            }
            else {
                onIabPaymentResultStaticCallback(purchase.getSku(), 0);
            }
            Log.d(LOG_TAG, "End consumption flow.");
        }
    };

    /**
     * Restored consumables waiting to be consumed. The inventory listener fills it, and
     * mIabConsumeAfterRestoreFinishedListener drains it one item at a time, so only one restore
     * consume runs at once.
     */
    private static List<Purchase> lIabConsumeQueue = new ArrayList<Purchase>();
    // Consumes restored consumable purchases one after another from the queue
    private static IabHelper.OnConsumeFinishedListener mIabConsumeAfterRestoreFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Takes the next purchase from the end of the queue, whatever the previous result was, and
        // makes no native callback for consumed restores. Example: restored consumables A, B, C
        // are consumed in the order A (at once), then C, then B.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(LOG_TAG, "Consumption successful " + mIabCurrentSku);
            }
            else {
                Log.d(LOG_TAG, "Consumption error " + mIabCurrentSku);
            }
            Log.d(LOG_TAG, "End consumption flow.");

            if(lIabConsumeQueue.size() > 0)
            {
                Log.d(LOG_TAG, "Is queue for consume with size " + lIabConsumeQueue.size());

                Purchase aPurchase = lIabConsumeQueue.get(lIabConsumeQueue.size() - 1);
                lIabConsumeQueue.remove(aPurchase);

                Log.d(LOG_TAG, "Consume purchase: " + aPurchase.getSku());
                mIabHelper.consumeAsync(aPurchase, mIabConsumeAfterRestoreFinishedListener);
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private static IabHelper.QueryInventoryFinishedListener mIabGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure, nothing is reported to native code. On success, each owned purchase is
        // either reported as restored with 1 or, if registered as consumable, sent into the
        // consume chain: the first starts directly and the rest are queued.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(LOG_TAG, "Query inventory failure");
                return;
            }
            else
            {
                Log.d(LOG_TAG, "Query inventory was successful.");

                ArrayList<Purchase> aListPurchases = new ArrayList<Purchase>();
                aListPurchases.addAll(inventory.getAllPurchases());

                // Marks that one consume is already running, so further consumables wait in the
                // queue instead of overlapping.
                boolean first_consumable = false;

                for(int i = 0; i < aListPurchases.size(); i++)
                {
                    Purchase aPurchase = aListPurchases.get(i);

                    String aRestoreSku = aPurchase.getSku();

                    Log.d(LOG_TAG, "Restore purchase: " + aRestoreSku);

                    IabPurchaseInfo aPurchaseInfo = mIabPurchaseInfo.get(aRestoreSku);

                    if (aPurchaseInfo != null && aPurchaseInfo.consumable)
                    {
                        if(!first_consumable) {
                            Log.d(LOG_TAG, "Consume after restore purchase: " + aRestoreSku);

                            mIabHelper.consumeAsync(aPurchase, mIabConsumeAfterRestoreFinishedListener);
                            first_consumable = true;
                        }
                        else
                        {
                            Log.d(LOG_TAG, "Add purchase to consume queue " + aRestoreSku);
                            lIabConsumeQueue.add(aPurchase);
                        }
                    }
                    else
                    {
                        onIabRestoreResultStaticCallback(aRestoreSku, 1);
                    }

                }
            }
        }
    };

    // Sku, IabPurchaseInfo

    private static Map<String, IabPurchaseInfo> mIabPurchaseInfo = new HashMap<String, IabPurchaseInfo>();

    /**
     * Per-SKU flag set by IabSendProductInfo and read only during restore.
     */
    private static class IabPurchaseInfo
    {
        public boolean consumable;
    }

    /**
     * Native receivers; aSuccess is 1 or 0 in every call shown here.
     */
    public static native void onIabSetupFinishedStaticCallback(int aSuccess);
    public static native void onIabPaymentResultStaticCallback(String aProductId, int aSuccess);
    public static native void onIabServiceDisconectedStaticCallback();
    public static native void onIabRestoreResultStaticCallback(String aProductId, int aSuccess);

}
