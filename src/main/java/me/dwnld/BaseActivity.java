package me.dwnld;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of all activities: a per-class log TAG, the "an app screen is in the foreground" flag and a
 * shared error dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static int sResumedCount;

    protected final String TAG = getClass().getSimpleName();

    /**
     * True while one of the app's activities is resumed.
     */
    public static boolean isActive() {
        return sResumedCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen is shown, so a later push open is no longer the one that launched the app.
        App.sLaunchFromPush = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sResumedCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sResumedCount--;
    }

    /**
     * Shows the message with an OK button; with finishOnOk the activity closes when it is pressed.
     */
    public void showErrorDialog(String message, final boolean finishOnOk) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(!finishOnOk)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            finish();
                        }
                    }
                }).create().show();
    }
}
