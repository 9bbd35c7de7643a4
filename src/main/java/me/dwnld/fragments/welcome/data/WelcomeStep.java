package me.dwnld.fragments.welcome.data;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the welcome wizard. initLayout builds layout inside the wizard's root view; the
 * board then moves it in and out with the show and hide methods.
 */
public abstract class WelcomeStep {
    protected ViewGroup layout;
    protected View rlToolbar;

    public abstract WelcomeStep withNegativeListener(View.OnClickListener negativeListener);

    public abstract void hideToLeft();

    public abstract void showFromRight();

    public abstract void showFromLeft();

    public abstract void hideToRight();

    public abstract WelcomeStep initLayout(View rootView);
}
