/*
 * Handles a tap on a Parse push notification by relaunching the main screen in a fresh task that
 * carries the push payload, then logs analytics events. It also picks the notification's small
 * icon by whether the app runs as a publisher app.
 */
package me.dwnld.receivers;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import me.dwnld.ActivityMain;
import me.dwnld.App;
import me.dwnld.BaseActivity;
import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

public class PushReceiver extends ParsePushBroadcastReceiver {
    private static final String TAG = Utils.createLogTag(PushReceiver.class);

    @Override
    public void onPushOpen(Context context, Intent intent) {
        Intent i = new Intent(context, ActivityMain.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK drops any
        // existing task so that ActivityMain becomes its root.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtras(intent.getExtras());
        context.startActivity(i);

        DLog.d(TAG, "Push received");
        // The launch-from-push event depends on the App flag, while the became-active event is
        // checked separately, so one tap can log both, either or neither.
        if (App.sLaunchFromPush) {
            AnalyticsApp.getInstance().pushNotificationAppLaunchedWithPush();
        }

        if (BaseActivity.isActive()) {
            AnalyticsApp.getInstance().pushNotificationAppDidBecomeActive();
        }

        AnalyticsApp.getInstance().trackViewEvent("FragmentArticle", null, true, null);

        AnalyticsApp.getInstance().pushNotificationAppReceivedPush(Gateway.content().userApiIdGet(), true);
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        return PropertyManager.getInstance().isPublisherApp() ? R.drawable.push_icon : R.drawable.ic_launcher;
    }
}
