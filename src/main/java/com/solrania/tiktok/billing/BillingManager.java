/*
 * Holds process-wide in-app billing state for the ad-removal subscription, built on IabHelper.
 * initialize must run first: it stores a context and starts setup, and a successful setup
 * immediately queries the inventory. The inventory listener writes whether SKU_PREMIUM is owned to
 * PremiumPrefs and broadcasts REMOVE_ADS_PURCHASED when it is. purchaseSubscription launches the
 * purchase flow only after setup succeeded, and its listener records the outcome the same way.
 * Activities react through that broadcast and through PremiumPrefs.
 */
package com.solrania.tiktok.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.solrania.LambdaApp;
import com.solrania.tiktok.R;
import com.crashlytics.android.Crashlytics;

public class BillingManager {

    /**
     * Sent whenever ownership of the subscription is confirmed; VideoPlayerActivity listens for it
     * to hide its banners.
     */
    public static final String REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";
    public static final String SKU_PREMIUM = "com.lambda.videodownloader.subscription";

    private IabHelper billingHelper;

    // Whether billing setup finished successfully
    private boolean setupDone;

    private AlertDialog dialog;

    private Context context;

    boolean inventoryQueried = false;
    boolean purchaseInFlight = false;
    boolean premiumActive = false;
    // Does the user have an active subscription to the premium?
    boolean subscribed = false;
    boolean adsRemoved = false;
    boolean premiumChecked = false;

    /**
     * Created lazily by getInstance; initialize later fills in the context and billing helper.
     */
    public static volatile BillingManager instance ;


    private BillingManager() {
    }

    /**
     * Does nothing until setup has succeeded. If another async operation is in progress, the
     * exception is printed and this query is dropped.
     */
    private void queryInventory() {
        if (setupDone) {
            try {
                billingHelper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    public static BillingManager getInstance() {


        if (instance == null) {
            instance = new BillingManager();
        }

        return instance;
    }

    /**
     * BaseDownloadActivity calls this to decide whether initialize still needs to run.
     */
    public boolean hasContext() {
        return context != null;
    }

    public void initialize(Context context) {

        this.context = context;

        billingHelper = new IabHelper(context, "YOUR_BASE64_PUBLIC_KEY");

        billingHelper.enableDebugLogging(false);

        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {

            @Override
            public void onSetupFinished(IabResult result) {
                try {
                    Log.d("TEST", "IAP Setup finished.");

                    if (result.isSuccess()) {

                        setupDone = true;

                        Log.d("TEST", "IAP Setup successful. Querying inventory.");
                        queryInventory();

                        return;
                    }
                } catch(Exception e) {
                    Crashlytics.logException(e);
                }

                // Reached when setup failed or the success branch threw, so purchaseSubscription
                // shows its error dialog.
                setupDone = false;
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.OnInventoryListener inventoryListener = new  IabHelper.OnInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d("TEST", "IAP Query inventory finished.");

            if (billingHelper == null) {
                Log.d("TEST", "IAP mBillingHelper null");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("TEST", "IAP Failed to query inventory: " + result);
                return;
            }

            Log.d("TEST", "IAP Query inventory was successful.");

            // Falls back to the application context when none was stored.
            if (context == null) {
                context = LambdaApp.getAppContext();
            }

            if (context != null) {

                // Both true and false are persisted, so a lapsed subscription clears the flag on
                // the next query; only true triggers the broadcast.
                subscribed = inventory.hasPurchase(SKU_PREMIUM);
                PremiumPrefs.setAdsRemoved(context, subscribed);

                if (subscribed) context.sendBroadcast(new Intent(REMOVE_ADS_PURCHASED));

                Log.d("TEST", "IAP REMOVE ADS " + subscribed);
            } else {
                Log.d("TEST", "IAP mGotInventoryListener context null");
            }
        }
    };

    public void showAlert(final Activity cont, String title, String str) {

        dialog = null;


        try {
            ContextThemeWrapper ctw;

            // Holo dialog theme on API 11 and later, the older light theme below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ctw = new ContextThemeWrapper(cont, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

            } else {
                ctw = new ContextThemeWrapper(cont, android.R.style.Theme_Light_NoTitleBar);

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            builder.setMessage(str).setTitle(title);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {

        }
    }

    public void purchaseSubscription(final Activity activity, String productId) {

        // Replaces the stored context with the application context, which the purchase listener
        // then uses.
        context = activity.getApplicationContext();

        if (setupDone) {
            if (billingHelper != null) {
                // flagEndAsync clears IabHelper's in-progress marker so a pending earlier
                // operation does not make launchPurchaseFlow throw.
                billingHelper.flagEndAsync();

                Log.d("TEST", "IAP startPurchaseFlow ");
                try {
                    billingHelper.launchPurchaseFlow(activity, productId, "subs", null, 1001, purchaseListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Reached only when setup has not succeeded.
        showAlert(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.login_needed_message));
    }

    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase info) {

            if (result.isFailure()) {
                Log.d("TEST", "IAP result.isFailure() ");
            } else if ((info != null) && (info.getSku().equals(SKU_PREMIUM))) {
                Log.d("TEST", "IAP setPremium1Purchased true ");

                PremiumPrefs.setAdsRemoved(context, true);
                context.sendBroadcast(new Intent(REMOVE_ADS_PURCHASED));
            } else {
                // A successful purchase whose SKU is not SKU_PREMIUM, or one with no purchase
                // info, clears the flag.
                PremiumPrefs.setAdsRemoved(context, false);
            }
        }
    };

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 1) {

                messageHandler.removeMessages(1);

                context.sendBroadcast(new Intent(REMOVE_ADS_PURCHASED));
                messageHandler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };

}
