/*
 * A welcome step set up by chained with* calls that hold the layout, title, icon and button-text
 * resource IDs, then bound to views by initLayout. initLayout inflates the step layout once, fills
 * in the title and positive button, and finds the toolbar. The four show and hide methods slide
 * the layout and fade the title. The with* calls must come before initLayout, which unboxes the
 * title, icon and button IDs, and withNegativeListener must come after it because it searches
 * rlToolbar.
 */
package me.dwnld.fragments.welcome.data;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.fragments.welcome.WelcomeAnimationHelper;

public class WelcomeCustomizationInfoStep extends WelcomeStep {

    protected Integer positiveButtonTextResId;
    protected Integer layoutResId;
    protected TextView tvTitle;
    protected ImageView ivEyeIcon;
    protected Integer titleResId;
    protected Integer iconResId;
    protected View btnPositiveButton;

    public Integer getPositiveButtonTextResId() {
        return positiveButtonTextResId;
    }
    public Integer getTitleResId() {
        return titleResId;
    }

    public Integer getLayoutResId() {
        return layoutResId;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public WelcomeCustomizationInfoStep withLayout(Integer layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public WelcomeCustomizationInfoStep withPositiveButtonText(Integer textResId) {
        this.positiveButtonTextResId = textResId;
            return this;
        }

    public WelcomeCustomizationInfoStep withToolbarTitle(Integer titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public WelcomeCustomizationInfoStep withToolbarIcon(Integer iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    @Override
    public WelcomeStep withNegativeListener(View.OnClickListener negativeListener) {
        // rlToolbar is assigned in initLayout, so this must be called after that.
        View btnNegativeButton = rlToolbar.findViewById(R.id.btnNegative);
        btnNegativeButton.setOnClickListener(negativeListener);
        return this;
    }

    @Override
    public void hideToLeft() {
        WelcomeAnimationHelper.moveToLeft(layout);
        WelcomeAnimationHelper.fadeOut(tvTitle);
    }

    @Override
    public void showFromRight() {
        WelcomeAnimationHelper.moveFromRight(layout, getAnimatorListenerForAppearingFromRight());
        WelcomeAnimationHelper.fadeIn(tvTitle);
    }

    @Override
    public void showFromLeft() {
        WelcomeAnimationHelper.moveFromLeft(layout);
        WelcomeAnimationHelper.fadeIn(tvTitle);
    }

    @Override
    public void hideToRight() {
        WelcomeAnimationHelper.moveToRight(layout);
        WelcomeAnimationHelper.fadeOut(tvTitle);
    }

    @Override
    public WelcomeCustomizationInfoStep initLayout(View rootView) {
        Context context = rootView.getContext();
        // Inflates only on the first call; later calls reuse the layout and just rebind the title,
        // button and toolbar.
        if (layout == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The screens container is passed only for layout parameters; attach is false, so
            // adding the view is left to the caller.
            layout = (ViewGroup) inflater.inflate(getLayoutResId(),
                    (ViewGroup) rootView.findViewById(R.id.fl_screens_container), false);
        }

        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        // titleResId is unboxed here, so it must be set through withToolbarTitle first, or a null
        // throws.
        tvTitle.setText(context.getString(titleResId));
        // Puts the icon to the left of the title; an ID of 0 shows no drawable.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);

        TextView btnPositive = (TextView) layout.findViewById(R.id.btnPositive);
        btnPositive.setText(context.getString(positiveButtonTextResId));

        // The toolbar is looked up in rootView, outside this step's own layout.
        rlToolbar = rootView.findViewById(R.id.rl_welcome_toolbar);

        return this;
    }

    protected Animator.AnimatorListener getAnimatorListenerForAppearingFromRight() {
        // Returns null, so moveFromRight gets no listener unless a subclass overrides this.
        return null;
    }
}
