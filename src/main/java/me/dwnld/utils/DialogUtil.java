package me.dwnld.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtil {

    /**
     * Shows a spinning, non-cancelable progress dialog with the message and returns it; the caller
     * dismisses it.
     */
    public static ProgressDialog showProgressDialog(String message, Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }
}
