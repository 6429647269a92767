/*
 * Receives Amazon in-app purchasing callbacks for MainActivity and turns them into user tracking
 * and purchase results. When the SDK becomes available it asks for the user id. A successful reply
 * stores that id as the current user, then requests purchase updates from an offset saved in that
 * user's SharedPreferences. Each purchase response is checked on a background AsyncTask, which
 * first switches the current user if the response came from someone else. The outcome then goes to
 * MainActivity on the main thread. Item data replies are only logged, and currentUser is the state
 * these tasks share.
 */
package com.lornevo.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;

public class AmazonGameObserver extends BasePurchasingObserver {

    /**
     * Key under which a purchase-update offset is read from the per-user preferences file; when
     * the entry is missing, the code falls back to Offset.BEGINNING.
     */
    private static final String OFFSET = "offset";
    MainActivity baseActivity;
    private static final String TAG = "AmazonGameObserver";
    /**
     * Id of the user whose preferences are in use; null until a user id reply succeeds or a
     * purchase response sets it.
     */
    private String currentUser;

    String getCurrentUser() {
        return currentUser;
    }

    void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Passes the activity to the base observer as its context and keeps it for the preference
     * lookups and the result callbacks.
     */
    public AmazonGameObserver(MainActivity _baseActivity) {
        super(_baseActivity);
        Log.e(TAG, "GameObserver");
        baseActivity = _baseActivity;
    }

    /**
     * First step of the chain: the user id request leads to onGetUserIdResponse, which must
     * succeed before any purchase updates are requested from there.
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.e(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        PurchasingManager.initiateGetUserIdRequest();
    }

    /**
     * Handing the response to GetUserIdAsyncTask moves the user switch off the callback; the
     * task's onPostExecute then starts the purchase-updates request.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        Log.e(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.e(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        Log.e(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Log.e(TAG, "onPurchaseResponse recieved");
        Log.e(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        Log.e(TAG, "onItemDataResponse recieved");
        Log.e(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.e(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    /**
     * Only logs what the item data request returned; nothing is stored or passed on.
     */
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(final ItemDataResponse... params) {
            final ItemDataResponse itemDataResponse = params[0];
            Log.e(TAG, "ItemDataAsyncTask doInBackground");
            switch (itemDataResponse.getItemDataRequestStatus()) {
                // No break here: after listing the unavailable SKUs it falls into SUCCESSFUL, so
                // the available items are logged too.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    for (final String s : itemDataResponse.getUnavailableSkus()) {
                        Log.e(TAG, "Unavailable SKU:" + s);
                    }
                case SUCCESSFUL:
                    final Map<String, Item> items = itemDataResponse.getItemData();
                    for (final String key : items.keySet()) {
                        final Item i = items.get(key);
                        Log.e(TAG, String
                                .format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i
                                        .getDescription()));
                    }
                    break;
                case FAILED:
                    Log.e(TAG, "ItemDataAsyncTask FAILED");
                    break;
            }
            return null;
        }
    }

    /**
     * Works out one purchase outcome in doInBackground and reports it in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        /**
         * These start as an error with an empty request id, so a status that matches none of the
         * cases below is reported through OnAmazonPurchaseError with "".
         */
        String saveRequestId = "";
        Boolean isError = true;
        @Override
        protected Boolean doInBackground(final PurchaseResponse... params) {
            Log.e(TAG, "PurchaseAsyncTask doInBackground");
            Boolean result = false;
            final PurchaseResponse purchaseResponse = params[0];
            final String userId = getCurrentUser();
            // Because currentUser starts null, a purchase response that arrives before any user id
            // reply always takes this branch and loads the sender's offset.
            if (purchaseResponse.getUserId().equals(userId) == false) {
                // the current user is different then who made this request
                // therefore,we need to get the new user preferences
                setCurrentUser(purchaseResponse.getUserId());

                // get this user preferences
                final SharedPreferences settings = baseActivity.getSharedPreferences(getCurrentUser(), 0);

                // retrieve the offset and then call initiate purchase updates
                final String offset = settings.getString(OFFSET, Offset.BEGINNING.toString());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
            }
            // SUCCESSFUL and ALREADY_ENTITLED both count as success, while FAILED and INVALID_SKU
            // leave isError true; every listed case records the request id for the callback.
            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    Log.e(TAG, "SUCCESSFUL");
                    final Receipt receipt = purchaseResponse.getReceipt();
                    // The item type is only logged; all three types give the same result.
                    switch (receipt.getItemType()) {
                        case CONSUMABLE:
                            Log.e(TAG, "CONSUMABLE");
                            break;
                        case ENTITLED:
                            Log.e(TAG, "ENTITLED");
                            break;
                        case SUBSCRIPTION:
                            Log.e(TAG, "SUBSCRIPTION");
                            break;
                    }
                    result = true;
                    saveRequestId = purchaseResponse.getRequestId();
                    isError = false;
                    break;
                case ALREADY_ENTITLED:
                    Log.e(TAG, "ALREADY_ENTITLED");
                    result = true;
                    saveRequestId = purchaseResponse.getRequestId();
                    isError = false;
                    break;
                case FAILED:
                    Log.e(TAG, "Failed purchase for request");
                    saveRequestId = purchaseResponse.getRequestId();
                    isError = true;
                    break;
                case INVALID_SKU:
                    Log.e(TAG, "Invalid Sku for request ");
                    saveRequestId = purchaseResponse.getRequestId();
                    isError = true;
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.e(TAG, "PurchaseAsyncTask onPostExecute " + success);
            super.onPostExecute(success);
            
            // The callback is chosen from isError as set in doInBackground, not from the returned
            // success flag.
            if (isError) {
            	baseActivity.OnAmazonPurchaseError(saveRequestId);
	        } else {
	        	baseActivity.OnAmazonPurchaseGotten(saveRequestId);
	        }
            
            if (success) {
            }
        }
    }

    /**
     * Stores the user id on success, and only then does onPostExecute read that user's saved
     * offset and request purchase updates from it.
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final GetUserIdResponse... params) {
            Log.e(TAG, "GetUserIdAsyncTask doInBackground");
            final GetUserIdResponse getUserIdResponse = params[0];
            Boolean result = false;
            String userId = "";
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                userId = getUserIdResponse.getUserId();
                Log.e(TAG, "onGetUserIdResponse: ok " + userId);
                setCurrentUser(userId);
                result = true;
            } else {
                Log.e(TAG, "onGetUserIdResponse: Unable to get user ID.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "GetUserIdAsyncTask onPostExecute " + result);

            if (result) {
                // get the current user's offset from Shared Preferences
                final Context c = baseActivity.getApplicationContext();
                // The preferences file is named by the user id, so each user keeps a separate
                // offset; with no stored value, updates start from Offset.BEGINNING.
                final SharedPreferences settings = c.getSharedPreferences(getCurrentUser(), 0);
                final String offset = settings.getString(OFFSET, Offset.BEGINNING.toString());

                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
            }
        }
    }
}
