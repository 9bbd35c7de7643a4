package me.dwnld.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.AdDisplayOptions;

/**
 * Shows a full-screen interstitial after every N articles shown or T seconds spent reading
 * (AdDisplayOptions.interstitialFrequency), when the ad options allow interstitials. The ad network
 * is not part of the app: the interstitial is a plain stand-in dialog with the ad unit id.
 */
public class InterstitialAdController {

    /**
     * Articles between two interstitials as last chosen in the ad settings (-1 = off); null until
     * then, when the ad options' own frequency counts.
     */
    private static Integer sUpdateNumber;
    // Counted across the article activities since the last interstitial.
    private static int sArticlesShown;
    private static long sElapsedMillis;

    private final Activity mActivity;
    private long mStartedAt = -1;
    private Dialog mDialog;

    public InterstitialAdController(Activity activity) {
        mActivity = activity;
    }

    public static void setUpdateNumber(Integer updateNumber) {
        sUpdateNumber = updateNumber;
        sArticlesShown = 0;
    }

    public void onStartAdController() {
        mStartedAt = SystemClock.elapsedRealtime();
    }

    public void onStopAdController() {
        countElapsed();
        mStartedAt = -1;
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void onNewArticleShown() {
        countElapsed();
        AdDisplayOptions options = Gateway.content().adDisplayOptionsGet();
        if (options == null || !options.isShowAds() || !options.isShowInterstitials()) {
            sArticlesShown = 0;
            sElapsedMillis = 0;
            return;
        }
        sArticlesShown++;
        int articles = sUpdateNumber != null ? sUpdateNumber : options.getArticleFrequency();
        int seconds = options.getTimeFrequency();
        if ((articles > 0 && sArticlesShown >= articles) || (seconds > 0 && sElapsedMillis >= seconds * 1000L)) {
            sArticlesShown = 0;
            sElapsedMillis = 0;
            showInterstitial(options.getDfpAdUnitIdInterstitial());
        }
    }

    private void countElapsed() {
        if (mStartedAt >= 0) {
            long now = SystemClock.elapsedRealtime();
            sElapsedMillis += now - mStartedAt;
            mStartedAt = now;
        }
    }

    private void showInterstitial(String adUnitId) {
        if (mActivity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(R.layout.dialog_interstitial_ad);
        ((TextView) mDialog.findViewById(R.id.tv_interstitial_unit)).setText(adUnitId != null ? adUnitId : "");
        mDialog.findViewById(R.id.btn_interstitial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
            }
        });
        mDialog.show();
    }
}
