/*
 * Wraps an action bar view and reconfigures its buttons, title and branding logo for each screen:
 * table of contents, article, bookmarks, analytics and advertising. Colors come from StyleInfo,
 * and isDefaultActionBarStatic picks between two looks. One is a solid bar with a visible title
 * and content padded below it; the other is a transparent bar whose buttons sit on tinted circles.
 * setBackgroundColor paints the bar and, on API 21 and up, the status bar, so the context must be
 * an Activity. Call setContentView before an init method for its padding to apply.
 */
package me.dwnld.controllers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.dwnld.R;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.BrandingModel;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.DLog;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.view.RoundedImageView;

public class ActionBarController {
    private static final String TAG = ActionBarController.class.getSimpleName();
    /**
     * Optional view below the bar; while it is null the init methods skip padding.
     */
    View contentView;
	View actionBar;
	View mainContainer;

    ImageView btnLeft;
    ImageView btnRight;
    ImageView btnShare;
    ImageView btnComments;

    TextView tvTitle;
    RoundedImageView roundedImageView;

	public ActionBarController(final View actionBar) {
		this.actionBar = actionBar;
		mainContainer = actionBar.findViewById(R.id.action_bar_main_container);
        btnLeft = (ImageView) actionBar.findViewById(R.id.action_bar_back_button);
        btnRight = (ImageView) actionBar.findViewById(R.id.action_bar_right_button);
        btnShare = (ImageView) actionBar.findViewById(R.id.action_bar_share_button);
        btnComments = (ImageView) actionBar.findViewById(R.id.action_bar_comments_button);
        tvTitle = (TextView) actionBar.findViewById(R.id.action_bar_title);
        roundedImageView = (RoundedImageView) actionBar.findViewById(R.id.action_bar_branding_logo);


        // Without loaded style info the bar keeps the background from its layout.
        if (Gateway.content().styleInfoGet() != null) {
			setBackgroundColor(StyleInfo.getNavBarBGColor());
		}
	}

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public int getHeight() {
		return mainContainer.getHeight();
	}

	public ImageView getLeftButton() {
		return btnLeft;
	}

	public ImageView getRightButton() {
		return btnRight;
	}

	public ImageView getShareButton() {
		return btnShare;
	}

	public ImageView getCommentsButton() {
		return btnComments;
	}

	public RoundedImageView getLogoImageView() {
		return roundedImageView;
	}

	public TextView getTitleView() {
		return tvTitle;
	}

	public void setBackgroundColor(final int color) {
		mainContainer.setBackgroundColor(color);

		// Status bar color can only be set on API 21 and up. Below that, only the container
		// changes. A transparent color turns the status bar black instead. The context must be an
		// Activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (color == Color.TRANSPARENT) {
                ((Activity)mainContainer.getContext()).getWindow().setStatusBarColor(Color.BLACK);
            } else {
                ((Activity)mainContainer.getContext()).getWindow().setStatusBarColor(color);
            }

        }
	}

	public void setTitle(final String title) {
		tvTitle.setText(title);
	}

	public void hide() {
		AnimationHelper.fadeOut(actionBar);
	}

	/**
	 * Static bars fade to and from the nav bar color, while floating bars fade to and from
	 * transparent.
	 */
	private int getNavBarColor()
	{
        return StyleInfo.isDefaultActionBarStatic()? StyleInfo.getNavBarBGColor() : Color.TRANSPARENT;
	}

	/**
	 * Button alpha goes to 0 while the background animates from the resting color to black over
	 * the same duration.
	 */
	public void fadeOut(long duration) {
        getLeftButton().animate().alpha(0f).setDuration(duration).start();
        getRightButton().animate().alpha(0f).setDuration(duration).start();
        getTitleView().animate().alpha(0f).setDuration(duration).start();
        getShareButton().animate().alpha(0f).setDuration(duration).start();
        getCommentsButton().animate().alpha(0f).setDuration(duration).start();
        getLogoImageView().animate().alpha(0f).setDuration(duration).start();
        getLeftButton().animate().alpha(0f).setDuration(duration).start();
		final int navBarColor = getNavBarColor();
		AnimationHelper.animateBackground(mainContainer, duration, navBarColor, Color.BLACK, null);

	}

	/**
	 * Reverses fadeOut, so a pair of calls with equal durations ends where the bar began.
	 */
	public void fadeIn(long duration) {
        getLeftButton().animate().alpha(1f).setDuration(duration).start();
        getRightButton().animate().alpha(1f).setDuration(duration).start();
        getTitleView().animate().alpha(1f).setDuration(duration).start();
        getShareButton().animate().alpha(1f).setDuration(duration).start();
        getCommentsButton().animate().alpha(1f).setDuration(duration).start();
        getLogoImageView().animate().alpha(1f).setDuration(duration).start();
        getLeftButton().animate().alpha(1f).setDuration(duration).start();
		final int navBarColor = getNavBarColor();
		AnimationHelper.animateBackground(mainContainer, duration, Color.BLACK, navBarColor, null);
	}

	public void show() {
		// Skips the animation when the bar is already visible, so repeated calls do not restart
		// the fade.
		if (actionBar.getVisibility() != View.VISIBLE) {
			AnimationHelper.fadeIn(actionBar);
		}
	}

    public void initTocActionBar(final FragmentTableOfContent fragmentTableOfContent) {
        // The table of contents shows only the right drawer button; left, share and comments are
        // INVISIBLE, so they keep their space in the layout.
        actionBar.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);
        btnComments.setVisibility(View.INVISIBLE);

        Drawable drawable = mainContainer.getResources().getDrawable(R.drawable.ic_drawer);
        // SRC_ATOP tints the icon's opaque pixels with the button color and keeps its shape.
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        btnRight.setImageDrawable(drawable);

        if (StyleInfo.isDefaultActionBarStatic())
        {
            // Padding by the bar height keeps the first content rows from sitting under the solid
            // bar.
            if (null != contentView)
                contentView.setPadding(0, mainContainer.getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height),0,0);
            setBackgroundColor(StyleInfo.getNavBarBGColor());
            String fontName = Gateway.content().styleInfoGet().getTextStyles().getNavTitle().getFontName();
            Typeface fontTypeface = TypefaceHelper.getFontByName(fontName);
            tvTitle.setTypeface(fontTypeface);
            tvTitle.setTextColor(StyleInfo.getNavBarTitleColor());
            tvTitle.setVisibility(View.VISIBLE);
            btnRight.setBackgroundColor(Color.TRANSPARENT);
        } else
        {
            // The transparent bar overlays the content, so the padding is cleared.
            if (null != contentView)
                contentView.setPadding(0, 0,0,0);
            setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setVisibility(View.INVISIBLE);
            // The circle background gives the button contrast against the content; the cast below
            // needs that resource to be a shape drawable.
            btnRight.setBackgroundResource(R.drawable.circle);
            ((GradientDrawable) btnRight.getBackground()).setColor(StyleInfo.getNavBarBGColor());
        }

        // The listener is replaced on each call, so only the latest fragment gets menu clicks.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                fragmentTableOfContent.onRightMenuClicked(view);
            }
        });

        // The logo image is fetched only when the view has none, but size and placement are
        // reapplied each time.
        initBrandingLogo(roundedImageView.getDrawable() == null);
    }

	public void initArticleActionBar() {
		roundedImageView.setVisibility(View.INVISIBLE);
		btnLeft.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.INVISIBLE);
		// GONE, unlike INVISIBLE, lets the other buttons take the comments button's space.
		if (PropertyManager.getInstance().commentsEnabled()) {
            btnComments.setVisibility(View.VISIBLE);
        } else {
            btnComments.setVisibility(View.GONE);
        }

        Drawable drawable = mainContainer.getResources().getDrawable(R.drawable.dwnld_icon_back);
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        btnLeft.setImageDrawable(drawable);

        drawable = mainContainer.getResources().getDrawable(R.drawable.abc_ic_menu_share_mtrl_alpha);
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        btnShare.setImageDrawable(drawable);

        drawable = mainContainer.getResources().getDrawable(R.drawable.ic_comment);
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        btnComments.setImageDrawable(drawable);

        // Same static versus floating split as the table of contents, applied to all four buttons.
        if (StyleInfo.isDefaultActionBarStatic())
        {
            setBackgroundColor(StyleInfo.getNavBarBGColor());
            btnLeft.setBackgroundColor(Color.TRANSPARENT);
            btnShare.setBackgroundColor(Color.TRANSPARENT);
            btnRight.setBackgroundColor(Color.TRANSPARENT);
            btnComments.setBackgroundColor(Color.TRANSPARENT);
        } else
        {
            setBackgroundColor(Color.TRANSPARENT);
            btnLeft.setBackgroundResource(R.drawable.circle);
            btnShare.setBackgroundResource(R.drawable.circle);
            btnRight.setBackgroundResource(R.drawable.circle);
            btnComments.setBackgroundResource(R.drawable.circle);
            ((GradientDrawable) btnLeft.getBackground()).setColor(StyleInfo.getNavBarBGColor());
            ((GradientDrawable) btnShare.getBackground()).setColor(StyleInfo.getNavBarBGColor());
            ((GradientDrawable) btnRight.getBackground()).setColor(StyleInfo.getNavBarBGColor());
            ((GradientDrawable) btnComments.getBackground()).setColor(StyleInfo.getNavBarBGColor());
        }
	}

	public void initBookmarksActionBar(final Activity activity) {
        roundedImageView.setVisibility(View.INVISIBLE);
		setBackgroundColor(StyleInfo.getNavBarBGColor());
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setTextColor(StyleInfo.getNavBarButtonColor());
		tvTitle.setText(activity.getString(R.string.bookmarks));
		btnShare.setVisibility(View.INVISIBLE);
		btnLeft.setVisibility(View.INVISIBLE);
		btnComments.setVisibility(View.INVISIBLE);

		// The right button turns into a cancel control that acts like the back key.
		btnRight.setImageResource(R.drawable.cancel_btn_selector);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

	}

	public void initAnalyticsActionBar() {
        // GONE drops the logo from the layout, whereas the article and bookmark bars only hide it.
        roundedImageView.setVisibility(View.GONE);
		setBackgroundColor(StyleInfo.getNavBarBGColor());
		tvTitle.setText(mainContainer.getResources().getString(R.string.analytics));
		tvTitle.setTextColor(StyleInfo.getNavBarTitleColor());
		Drawable drawable = mainContainer.getResources().getDrawable(R.drawable.ic_drawer);
		drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        btnLeft.setImageDrawable(drawable);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.INVISIBLE);
        // Same padding as the static table of contents bar, applied here whatever the bar mode.
        if (null != contentView)
            contentView.setPadding(0, mainContainer.getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height),0,0);
        setBackgroundColor(StyleInfo.getNavBarBGColor());
	}

	public void initAdvertisingActionBar() {
        roundedImageView.setVisibility(View.GONE);
		setBackgroundColor(StyleInfo.getNavBarBGColor());
		tvTitle.setText(mainContainer.getResources().getString(R.string.advertising));
		tvTitle.setTextColor(StyleInfo.getNavBarTitleColor());
		Drawable drawable = mainContainer.getResources().getDrawable(R.drawable.ic_drawer);
		drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        btnLeft.setImageDrawable(drawable);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.INVISIBLE);
        if (null != contentView)
            contentView.setPadding(0, mainContainer.getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height),0,0);
        setBackgroundColor(StyleInfo.getNavBarBGColor());
	}

    /**
     * Sizes, places and styles the branding logo from the branding model; nothing changes when
     * StyleInfo has no branding info.
     */
    public void initBrandingLogo(final boolean updateImage)
    {
        DLog.d(TAG, "initBrandingLogo ");

        if (null != StyleInfo.getBrandingImageInfo())
        {
            final BrandingModel brandingModel = StyleInfo.getBrandingImageInfo();
            // Style none hides the logo and shows the title only for a static bar; any other style
            // hides the title so the logo takes its place.
            roundedImageView.setVisibility(brandingModel.style.equals("none") ? View.INVISIBLE : View.VISIBLE);
            if (brandingModel.style.equals("none"))
            {
                if (StyleInfo.isDefaultActionBarStatic())
                    tvTitle.setVisibility(View.VISIBLE);
            } else
                tvTitle.setVisibility(View.INVISIBLE);
            roundedImageView.setShadow(brandingModel.isWithShadow);
            // Half the view's current height rounds the ends fully; for example, a view 48 px tall
            // gets a 24 px radius.
            roundedImageView.setCornerRadius(brandingModel.isRoundedCorners ? roundedImageView.getHeight() * 0.5f : 0.0f);
            roundedImageView.setBorderWidth(brandingModel.isWithShadow ? 3.0f : 0.0f);

            // Any style other than large, including none or an unknown value, keeps the small
            // height.
            int height = roundedImageView.getResources().getDimensionPixelOffset(R.dimen.logo_small_height);

            switch (brandingModel.style)
            {
                case "small":
                    height = roundedImageView.getResources().getDimensionPixelOffset(R.dimen.logo_small_height);
                    break;

                case "large":
                    height = roundedImageView.getResources().getDimensionPixelOffset(R.dimen.logo_large_height);
                    break;
            }

            // Fresh params replace whatever the layout file set, so every rule the logo needs is
            // added here.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);

            if (brandingModel.location.equals("center"))
            {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.width = roundedImageView.getResources().getDimensionPixelOffset(R.dimen.logo_width);
            }
            else
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            int padding = roundedImageView.getResources().getDimensionPixelOffset(R.dimen.logo_padding);

            // Side placement adds a start margin; other locations get only the top margin.
            if (brandingModel.location.equals("side"))
                layoutParams.setMargins(padding, padding, 0, 0);
            else
                layoutParams.setMargins(0, padding, 0, 0);

            roundedImageView.setLayoutParams(layoutParams);

            // The image load is posted 200 ms later on the view's thread; when updateImage is
            // false the current image stays.
            if (updateImage)
                roundedImageView.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        ImageLoader.getInstance().displayImage(brandingModel.imageUrl, roundedImageView);
                    }
                }, 200L);

            // Redraws the view with the new shadow, radius and border.
            roundedImageView.invalidate();
        }
    }

}
