/*
 * Every lifecycle override below first calls the platform method, then writes one debug line under
 * LIFECYCLE_TAG naming the event and this fragment's TAG, so filtering on that tag shows the order
 * in which each fragment is attached, shown and torn down. Subclasses also get a main-thread
 * Handler and a back-press hook.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

/**
 * Base for the app's fragments, the counterpart of BaseDialogFragment: it logs every lifecycle
 * callback under one shared tag and lets the fragment take the back press first.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * getClass() runs on the instance, so the tag names the concrete subclass, not BaseFragment.
     */
    public final String TAG = Utils.createLogTag(BaseFragment.this.getClass());
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final String LIFECYCLE_TAG = "LIFECYCLE_TAG";

    /**
     * Returns true when the fragment consumed the back press; by default it does not.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires the super call in lifecycle methods; it comes before logging in each
        // override.
        super.onCreate(savedInstanceState);
        DLog.d(LIFECYCLE_TAG, "onCreate " + this.TAG);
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
    public void onStop() {
        super.onStop();
        DLog.d(LIFECYCLE_TAG, "onStop " + this.TAG);
    }

    @Override
    public void onDestroyView() {
        // This can log without a following onDestroy when the fragment goes onto the back stack
        // and keeps its instance.
        super.onDestroyView();
        DLog.d(LIFECYCLE_TAG, "onDestroyView " + this.TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(LIFECYCLE_TAG, "onDestroy " + this.TAG);
    }

    /**
     * The platform calls this before onCreate, so its line comes first in the log.
     */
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
}
