/*
 * An abstract dialog fragment base that logs each lifecycle callback under one shared tag, with
 * the runtime subclass's tag appended, and gives every dialog the same look. onCreateDialog
 * removes the title bar, sets a window animation style and makes the dialog cancelable. onStart
 * runs after the dialog exists and sizes its window to 80% of the screen size reported by App,
 * clears the window background and lets outside taps dismiss it. The main-thread Handler is
 * exposed to subclasses for posting work.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * getClass() is evaluated on the concrete instance, so each subclass logs under its own name
     * rather than the base class name.
     */
    public final String TAG = Utils.createLogTag(BaseDialogFragment.this.getClass());
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final String LIFECYCLE_TAG = "LIFECYCLE_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.d(LIFECYCLE_TAG, "onCreate " + this.TAG);
        // Makes back presses dismiss the fragment's dialog; onCreateDialog also sets the same flag
        // on the Dialog itself.
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DLog.d(LIFECYCLE_TAG, "onCreateDialog " + this.TAG);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs right after super builds the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_Dialog;
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.d(LIFECYCLE_TAG, "onResume " + this.TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        DLog.d(LIFECYCLE_TAG, "onPause " + this.TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DLog.d(LIFECYCLE_TAG, "onDestroyView " + this.TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(LIFECYCLE_TAG, "onDestroy " + this.TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DLog.d(LIFECYCLE_TAG, "onAttach " + this.TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DLog.d(LIFECYCLE_TAG, "onDetach " + this.TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DLog.d(LIFECYCLE_TAG, "onViewCreated " + this.TAG);
    }

    @Override
    public void onStart() {
        super.onStart();

        DLog.d(LIFECYCLE_TAG, "onStart " + this.TAG);

        // The cast truncates toward zero; for example, a 1080 by 1920 screen gives an 864 by 1536
        // window.
        final int width = (int) (App.getInstance().getScreenWidth() * 0.8f);
        final int height = (int) (App.getInstance().getScreenHeight() * 0.8f);

        // getDialog() is available here because onCreateDialog has already run by the time onStart
        // is called.
        getDialog().getWindow().setLayout(width, height);
        // Replaces the default window background, so only the content view's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        DLog.d(LIFECYCLE_TAG, "onStop " + this.TAG);
    }
}
