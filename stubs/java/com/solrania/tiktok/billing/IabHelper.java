/*
 * Stand-in for the store's in-app billing service (it can't be had here). Setup succeeds, and the
 * store answers unpaid: the inventory owns nothing and a purchase fails as cancelled. Only a
 * test's own call to markPurchasedForTest makes a SKU owned.
 */
package com.solrania.tiktok.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Set<String> purchasedSkus = new HashSet<String>();

    /**
     * The key is ignored here; the sample IabHelper keeps it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store then reports this SKU as bought. */
    public static synchronized void markPurchasedForTest(String sku) {
        purchasedSkus.add(sku);
    }

    public static synchronized void clearPurchasesForTest() {
        purchasedSkus.clear();
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Answers at once with OK; the sample helper first binds to the store's billing service
        // and can report a failure.
        listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(OnInventoryListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : purchasedSkus) {
                inventory.addPurchase(new Purchase("subs", sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        boolean bought;
        synchronized (IabHelper.class) {
            bought = purchasedSkus.contains(sku);
        }
        // No store screen opens; the sample helper starts the store's purchase intent and reports
        // later through handleActivityResult.
        if (bought) {
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(itemType, sku));
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
    }

    /** The billing API's response codes (0 to 8) and this helper's own (-1000 and below). */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item Unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item Not Owned";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            default: return code + ":Unknown";
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }
}
