package me.dwnld.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menus over the screen content: a left menu (showMenu) and a right, secondary menu
 * (showSecondaryMenu) slide in over the content, which is dimmed; a tap on the dimmed content or
 * showContent() slides the open menu back out. A closed menu is GONE.
 * <p>
 * Children: attachToActivity (or setContent), setMenu and setSecondaryMenu place the views. Used
 * from XML, the first child is the content.
 */
public class SlidingMenu extends FrameLayout {

    private static final long SLIDE_DURATION = 250;
    private static final float MENU_WIDTH_FRACTION = 0.8f;
    private static final int MAX_MENU_WIDTH_DP = 320;
    private static final int SCRIM_COLOR = 0x99000000;

    private final View mScrim;
    private View mContent;
    private View mMenu;
    private View mSecondaryMenu;
    private View mOpenMenu;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrim = new View(context);
        mScrim.setBackgroundColor(SCRIM_COLOR);
        mScrim.setVisibility(GONE);
        mScrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(mScrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // From XML the content is the first child after the scrim; it goes under the scrim.
        if (mContent == null && getChildCount() > 1) {
            View content = getChildAt(1);
            removeView(content);
            mContent = content;
            addView(content, 0);
        }
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves what the activity shows (its content view, set before) into this view as the content,
     * and puts this view in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout content = new FrameLayout(getContext());
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            root.removeViewAt(0);
            content.addView(child, params);
        }
        setContent(content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setMenu(View menu) {
        mMenu = replacePanel(mMenu, menu, Gravity.START);
    }

    public void setSecondaryMenu(int layoutResId) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setSecondaryMenu(View menu) {
        mSecondaryMenu = replacePanel(mSecondaryMenu, menu, Gravity.END);
    }

    private View replacePanel(View old, View panel, int gravity) {
        if (old != null) {
            removeView(old);
            if (mOpenMenu == old) {
                mOpenMenu = null;
                mScrim.setVisibility(GONE);
            }
        }
        LayoutParams params = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT, gravity);
        panel.setVisibility(GONE);
        if (panel.getBackground() == null) {
            panel.setBackgroundColor(Color.WHITE);
        }
        // Taps on the panel stay on it instead of reaching the scrim or the content below.
        panel.setClickable(true);
        addView(panel, params);
        return panel;
    }

    private int menuWidth() {
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return (int) Math.min(screenWidth * MENU_WIDTH_FRACTION, MAX_MENU_WIDTH_DP * density);
    }

    /**
     * Slides the left menu in.
     */
    public void showMenu() {
        open(mMenu, -1);
    }

    /**
     * Slides the right menu in.
     */
    public void showSecondaryMenu() {
        open(mSecondaryMenu, 1);
    }

    /**
     * Closes whichever menu is open and shows the content alone.
     */
    public void showContent() {
        final View menu = mOpenMenu;
        if (menu == null) {
            return;
        }
        mOpenMenu = null;
        float offset = (menu == mMenu ? -1 : 1) * (float) menu.getLayoutParams().width;
        menu.animate().translationX(offset).setDuration(SLIDE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOpenMenu != menu) {
                    menu.setVisibility(GONE);
                }
            }
        }).start();
        mScrim.animate().alpha(0f).setDuration(SLIDE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOpenMenu == null) {
                    mScrim.setVisibility(GONE);
                }
            }
        }).start();
    }

    /**
     * True while a menu, left or right, is open.
     */
    public boolean isMenuShowing() {
        return mOpenMenu != null;
    }

    public boolean isSecondaryMenuShowing() {
        return mOpenMenu != null && mOpenMenu == mSecondaryMenu;
    }

    private void open(View menu, int side) {
        if (menu == null || mOpenMenu == menu) {
            return;
        }
        if (mOpenMenu != null) {
            View other = mOpenMenu;
            other.animate().cancel();
            other.setVisibility(GONE);
        }
        mOpenMenu = menu;
        if (menu.getVisibility() != VISIBLE) {
            menu.setTranslationX(side * (float) menu.getLayoutParams().width);
            menu.setVisibility(VISIBLE);
        }
        menu.animate().translationX(0f).setDuration(SLIDE_DURATION).setListener(null).start();
        if (mScrim.getVisibility() != VISIBLE) {
            mScrim.setAlpha(0f);
            mScrim.setVisibility(VISIBLE);
        }
        mScrim.animate().alpha(1f).setDuration(SLIDE_DURATION).setListener(null).start();
    }
}
