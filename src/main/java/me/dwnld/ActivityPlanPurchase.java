/*
 * Lets the user pick a subscription plan and pay for it through Google Play in-app billing, then
 * reports the choice to the server. onCreate starts two independent async chains: a plan-info
 * request whose response fills the pager with plans, and billing setup followed by an inventory
 * query that only logs what the user owns. A selected plan goes through planSelected, which either
 * posts it directly (free plan) or runs a purchase flow whose success ends in postPlanSelection.
 * The shared planDetails, progressDialog and inAppHelper fields are written by these callbacks and
 * read by finish and onActivityResult.
 */
package me.dwnld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.CirclePageIndicator;

import inap.billing.util.IabHelper;
import inap.billing.util.IabResult;
import inap.billing.util.Inventory;
import inap.billing.util.Purchase;

import java.math.BigInteger;
import java.security.SecureRandom;

import me.dwnld.adapters.PlanDetailsAdapter;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.controllers.ActionBarController;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.PlanDetails;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.utils.DLog;
import me.dwnld.utils.DialogUtil;
import me.dwnld.utils.IAPConstants;
import me.dwnld.utils.Utils;

import org.json.JSONObject;

public class ActivityPlanPurchase extends BaseActivity {

    private static final String TAG = "ActivityPlanPurchase";
    /**
     * Product id checked in the inventory after billing setup; only the token of a purchase found
     * under it is logged.
     */
    static final String TEST_SUBSCRIPTION_PRODUCT_ID = "com.jenesequa.trc196.channel.11083.1.1month";
    static final String PURCHASE_TAG = "Purchases";
    /**
     * Request code handed to the Play Services error dialog so its result comes back through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Null until the plan-info response arrives; finish and the inventory callback both test for
     * null before using it.
     */
    private PlanDetails planDetails;
    /**
     * Reassigned each time a request starts, so each callback dismisses whichever dialog was shown
     * most recently.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onCreate and set to null in onDestroy; onActivityResult skips forwarding once it
     * is null.
     */
    IabHelper inAppHelper;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_purchase);
        initActionBar();
        progressDialog = DialogUtil.showProgressDialog(getString(R.string.loading), this);
        // Volley delivers this response later on the main thread, after initViews at the end of
        // onCreate has assigned viewPager and pageIndicator.
        ApiHelper.getPlanInfo(Gateway.content().previewInfoGet().getPartnerApiId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                String planJson = response.toString();
                DLog.d(TAG, "plan details fetched: " + planJson);
                // Parsed once here; the adapter, the page listener and finish all read this same
                // object.
                planDetails = Utils.getGson().fromJson(planJson, PlanDetails.class);
                PlanDetailsAdapter adapter = new PlanDetailsAdapter(getFragmentManager(), ActivityPlanPurchase.this, planDetails);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page position is used directly as an index into the plan list.
                        AnalyticsApp.getInstance().partnerPlanSelect(planDetails.getPlans().get(position).name, "presented");
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DLog.d(TAG, "failed to fetch plan details " + error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(ActivityPlanPurchase.this, R.string.failed_load, Toast.LENGTH_LONG).show();
                // Leaving without plans means finish sees planDetails still null and reports no
                // skipped plan.
                finish();
            }
        });

        String key = IAPConstants.getKey(this);
        inAppHelper = new IabHelper(this, key);
        //check google play services - needed for in-app billing
        if (checkGooglePlayServices()) {
            try {
                inAppHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            DLog.e(TAG, "Problem setting up In-app Billing: " + result);
                        } else {
                            // Hooray, IAB is fully set up!
                            inAppHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    if (result.isFailure()) {
                                        DLog.e(PURCHASE_TAG, "Failed to query inventory: " + result);
                                    } else {
                                        // Check for items we own.
                                        if (planDetails != null) {
                                            for (PlanDetails.Plan plan : planDetails.getPlans()) {
                                                if (plan != null) {
                                                    DLog.d(TAG, "does user own plan: " + plan.name + "/" + plan.iapProductId + "/" + plan.id + "? " +
                                                            (inv.getPurchase(plan.iapProductId) != null));
                                                }
                                            }
                                        }
                                        Purchase premiumPurchase = inv.getPurchase(TEST_SUBSCRIPTION_PRODUCT_ID);
                                        if (premiumPurchase != null) {
                                            DLog.d(PURCHASE_TAG, premiumPurchase.getToken());
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (IllegalStateException e) {
                DLog.e(TAG, "IabHelper is not set up!");
            }
        }
        // Must run before the plan response arrives, since that callback uses the views looked up
        // here.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so the resolution dialog is shown again after the user
        // returns without fixing Play Services.
        checkGooglePlayServices();
    }

    /*
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkGooglePlayServices() {
        // Any result other than SUCCESS returns false; recoverable errors additionally show the
        // Play Services dialog, and both cases log an exception.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                DLog.logException(TAG, new Exception("Device doesn't have google play services but can get google play services"));
            } else {
                DLog.logException(TAG, new Exception("Device doesn't have google play services and cannot get google play services"));
            }
            return false;
        }
        return true;
    }

    private void initActionBar() {
        final ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar_layout));
        actionBarController.getLeftButton().setVisibility(View.GONE);
        actionBarController.getRightButton().setImageResource(R.drawable.ic_menu_close_invert);
        actionBarController.setBackgroundColor(getResources().getColor(R.color.holo_blue));
        actionBarController.getTitleView().setTextColor(Color.WHITE);
        actionBarController.setTitle(getString(R.string.plan_details));
        actionBarController.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on every exit path, including the close button, the load error and the OK button of the
     * info dialog; once plans are loaded it reports the plan on the current page as skipped.
     */
    @Override
    public void finish() {
        super.finish();
        if (planDetails != null) {
            AnalyticsApp.getInstance().partnerPlanSelect(planDetails.getPlans().get(viewPager.getCurrentItem()).name, "skipped");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The finally block clears the helper whatever dispose did, so onActivityResult stops
            // forwarding results after destruction.
            inAppHelper.dispose();
        } catch (NullPointerException e) {
            DLog.e(TAG, "IabHelper is null, it can't be disposed");
        } catch (IllegalArgumentException e) {
            DLog.e(TAG, "IabHelper is not set up!");
        } finally {
            inAppHelper = null; //release helper
        }
    }


    /**
     * Called with the plan the user chose; a free plan is posted with null token and null in-app
     * type, skipping billing.
     */
    public void planSelected(final PlanDetails.Plan plan) {
        if (plan != null) {
            DLog.d(TAG, "plan selected: " + plan.name);
            if (PreviewInfo.Plan.Free.isEquals(plan.id)) {
                postPlanSelection(plan, null, null);
                return;
            }
            //if app is in client firm release
            if ("publish".equalsIgnoreCase("client") && "release".equalsIgnoreCase("release")) {
                launchPurchaseFlow(plan);
            } else {
                launchPurchaseFlowDebug(plan);
            }
        } else {
            DLog.e(TAG, "planSelected with a null plan!");
        }
    }

    /**
     * Three outcomes: success posts the purchase token with type google_play, user cancellation
     * sends a reminder request, and any other failure shows the billing message in an error
     * dialog.
     */
    private void launchPurchaseFlow(final PlanDetails.Plan plan) {
        try {
            AnalyticsApp.getInstance().partnerPlanPurchase(plan.name, "presented");

            // RC_REQUEST ties the Play result delivered to onActivityResult back to this flow.
            inAppHelper.launchSubscriptionPurchaseFlow(this, plan.iapProductId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess()) {
                        DLog.d(PURCHASE_TAG, info.getToken());
                        postPlanSelection(plan, info.getToken(), "google_play");
                        AnalyticsApp.getInstance().partnerPlanPurchase(plan.name, "purchased");
                    } else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                        AnalyticsApp.getInstance().partnerPlanPurchase(plan.name, "cancelled");
                        postSubscriptionPlanReminder();
                    } else {
                        DLog.d(PURCHASE_TAG, "error purchasing plan " + plan.name + ", " + result.getMessage());
                        showErrorDialog(result.getMessage(), false);
                    }
                }
            });
        } catch (IllegalStateException e) {
            DLog.e(TAG, "IabHelper is not set up!");
            // Reached when billing setup never completed, for example when Play Services was
            // missing in onCreate.
            finish();
        }
    }

    /**
     * Asks the server to remind the user about the plan later; on success an info dialog whose OK
     * button closes the activity with RESULT_OK, on failure only a toast and the activity stays
     * open.
     */
    private void postSubscriptionPlanReminder() {
        progressDialog = DialogUtil.showProgressDialog(getString(R.string.loading), this);
        ApiHelper.publishSubscriptionPlanReminder(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "plan reminder response : " + response.toString());
                progressDialog.dismiss();
                showInfoDialog(getString(R.string.no_worries_message), getString(R.string.plan_delay_message));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "plan reminder error : " + error.getMessage() + " : " +
                    (error.networkResponse != null ? error.networkResponse.statusCode + " " + new String(error.networkResponse.data) : ""));
                progressDialog.dismiss();
                Toast.makeText(ActivityPlanPurchase.this, ApiHelper.errorText(ActivityPlanPurchase.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stands in for real billing: the positive button posts a random token as if Play had returned
     * it, the negative button only records the cancellation.
     */
    private void launchPurchaseFlowDebug(final PlanDetails.Plan plan) {
        AnalyticsApp.getInstance().partnerPlanPurchase(plan.name, "presented");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {

            private final SecureRandom random = new SecureRandom();

            @Override
            public void onClick(DialogInterface dialog, int which) {
                postPlanSelection(plan, generateFakeToken(), "google_play");
                AnalyticsApp.getInstance().partnerPlanPurchase(plan.name, "purchased");
            }

            private String generateFakeToken() {
                // 160 random bits printed in decimal give up to 49 digits after the debug prefix,
                // e.g. debug followed by a number below about 1.46e48.
                return "debug" + new BigInteger(160, random).toString();
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsApp.getInstance().partnerPlanPurchase(plan.name, "cancelled");
            }
        });
        builder.setTitle("Test Purchase").setMessage("Purchase plan: " + plan.name + "?").show();
    }

    /**
     * token and inAppType are null for free plans and set for paid ones; on success the stored
     * current plan is updated before the info dialog appears.
     */
    private void postPlanSelection(final PlanDetails.Plan plan, String token, String inAppType) {
        progressDialog = DialogUtil.showProgressDialog(getString(R.string.loading), this);
        DLog.d(TAG, "posting plan selection for plan: " + plan.name + ", " + plan.iapProductId);
        DLog.d(TAG, "token: " + token + ", inAppType: " + inAppType);
        // Captured before the request so the success message can tell a first selection (no
        // previous plan) from an upgrade.
        final String oldPlan = Gateway.content().previewInfoGet().getCurrentPlan();
        ApiHelper.postPlanSelection(PropertyManager.getInstance().getLoginEmail(), plan.id, token, inAppType, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DLog.d(TAG, "posting plan selection succeeded with response: " + response);
                PreviewInfo previewInfo = Gateway.content().previewInfoGet();
                previewInfo.setCurrentPlan(plan.id);
                Gateway.content().previewInfoUpdate(previewInfo);
                progressDialog.dismiss();

                String infoMessage =
                    oldPlan == null ?
                        getString(R.string.plan_new_selection_message) :
                        getString(R.string.plan_upgraded_selection_message);
                showInfoDialog(getString(R.string.success_dialog_title), infoMessage);

                AnalyticsApp.getInstance().partnerPlanSelect(plan.name, "selected");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DLog.d(TAG, "posting plan selection failed with error: " + error.getMessage() +
                    ((error.networkResponse != null) ? ", " + new String(error.networkResponse.data) : ""));
                error.printStackTrace();
                // The activity stays open after a failed post, so the user can pick a plan again.
                Toast.makeText(ActivityPlanPurchase.this, ApiHelper.errorText(ActivityPlanPurchase.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closing the dialog with OK marks the in-app payment as confirmed on the stored preview info,
     * returns RESULT_OK to the caller and finishes.
     */
    private void showInfoDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
            .setMessage(message)
            .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreviewInfo previewInfo = Gateway.content().previewInfoGet();
                    previewInfo.confirmInAppPayment();
                    previewInfo = Gateway.content().previewInfoGet();
                    setResult(RESULT_OK, null);
                    finish();
                }
            }).create().show();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.purchaseViewPager);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        pageIndicator = (CirclePageIndicator)findViewById(R.id.purchaseVpIndicator);
        pageIndicator.setFillColor(Color.GRAY);
        pageIndicator.setStrokeColor(Color.GRAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onDestroy has cleared the helper there is nothing to forward to.
        if (inAppHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (inAppHelper.handleActivityResult(requestCode, resultCode, data)) {
            DLog.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

}
