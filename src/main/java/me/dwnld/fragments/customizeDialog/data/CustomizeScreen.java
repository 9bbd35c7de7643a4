/*
 * Serves as the base class for the customization panels. It holds their context, the inflated root
 * view and a host listener. Subclasses call init with a layout id, which inflates mView, and only
 * then can setTitle, setIcon and view lookups work. The notify methods turn panel events into
 * calls on the host listener, such as opening a color or font picker or refreshing the menu or
 * action bar, and each does nothing while no listener is set.
 */
package me.dwnld.fragments.customizeDialog.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.fragments.customizeDialog.OnColorPickedListener;
import me.dwnld.fragments.customizeDialog.OnFontPickedListener;

public abstract class CustomizeScreen {
    protected View mView;
    protected CustomizationScreenListener mCustomizationScreenListener;
    protected Context mContext;

    public CustomizeScreen(Context context) {
        this.mContext = context;
    }

    /**
     * Appends the view after the container's existing children, while showFromLeft inserts it at
     * index 0, before them. Both need init to have inflated mView.
     */
    public void showFromRight(ViewGroup container) {
        container.addView(mView);
    }

    public void showFromLeft(ViewGroup container) {
        container.addView(mView, 0);
    }

    public void hideToLeft(ViewGroup container) {

    }

    public void hideToRight(ViewGroup container) {

    }

    public void setCustomizationScreenListener(CustomizationScreenListener listener) {
        mCustomizationScreenListener = listener;
    }

    /**
     * Silently does nothing until init has inflated mView, and the layout must contain a TextView
     * with id tvTitle.
     */
    protected void setTitle(String title) {
        if (mView != null)
            ((TextView) mView.findViewById(R.id.tvTitle)).setText(title);
    }

    /**
     * Puts the drawable at the start (left) position of the same title view, with no drawable on
     * the other sides.
     */
    protected void setIcon(int resId) {
        if (mView != null)
            ((TextView)mView.findViewById(R.id.tvTitle)).setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Reports this screen as the origin and the given screen as the target.
     */
    protected void notifyOpenScreen(CustomizeScreen screen) {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onOpenScreen(this, screen);
    }

    protected void notifyPickColor(OnColorPickedListener listener, int currentColor) {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onPickColor(listener, currentColor);
    }

    protected void notifyPickFont(OnFontPickedListener listener, String currentFont) {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onPickFont(listener, currentFont);
    }

    /**
     * With no parent passed, the root element's layout_ attributes from the XML are not applied.
     * addView later gives the view the container's default layout params.
     */
    protected void inflateLayout(int layoutId) {
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    /**
     * Subclasses override this and call super first, so mView exists before they look up their
     * views.
     */
    protected void init(int viewId) {
        inflateLayout(viewId);
    }

    protected void notifyShowPhotoPicker() {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onPhotoPick();
    }

    protected void notifyUpdateBrandingLogo(boolean changeLogoImage) {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onUpdateBrandingLogo(changeLogoImage);
    }

    protected void notifyUpdateMenuStyle() {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onUpdateMenu();
    }

    protected void notifyUpdateTocLayout(int layoutType) {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onUpdateTocLayout(layoutType);
    }

    protected void notifyUpdateActionBar() {
        if (mCustomizationScreenListener != null)
            mCustomizationScreenListener.onUpdateActionBar();
    }

    /**
     * Callbacks the hosting UI implements. Each notify method above forwards to exactly one of
     * them when a listener is set.
     */
    public interface CustomizationScreenListener {
        public void onOpenScreen(CustomizeScreen from, CustomizeScreen to);
        public void onNavigateBack();
        public void onPickColor(OnColorPickedListener listener, int currentColor);
        public void onPickFont(OnFontPickedListener listener, String currentFont);
        public void onPhotoPick();
        public void onUpdateMenu();
        public void onUpdateTocLayout(int layoutType);
        public void onUpdateActionBar();
        public void onUpdateBrandingLogo(boolean changeLogoImage);
    }
}
