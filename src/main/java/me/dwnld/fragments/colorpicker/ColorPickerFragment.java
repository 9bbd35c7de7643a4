/*
 * Shows a color-picker dialog whose picking logic lives in an AmbiWarnaToolkit instance. The
 * starting color travels in the fragment arguments, and onCreate copies it into the toolkit as
 * both the original and the current color. onViewCreated hands the inflated view to the toolkit
 * and routes its touch and click events back to this fragment. Touches go straight to the toolkit;
 * any click closes the dialog, fires the closed callback, then reports the toolkit's current color
 * to the picked callback.
 */
package me.dwnld.fragments.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import me.dwnld.R;
import me.dwnld.fragments.BaseDialogFragment;
import me.dwnld.fragments.customizeDialog.CustomizeDialogWithTitleFragment;
import me.dwnld.fragments.customizeDialog.OnColorPickedListener;

import yuku.ambilwarna.AmbiWarnaToolkit;

public class ColorPickerFragment extends BaseDialogFragment
        implements CustomizeDialogWithTitleFragment, View.OnClickListener, View.OnTouchListener {
    public final static String COLOR_KEY = "color";
    /**
     * Holds the picker state (original color, current color, parent view), which the lifecycle
     * methods fill in step by step.
     */
    private final AmbiWarnaToolkit ambiWarnaToolkit = new AmbiWarnaToolkit();
    private OnColorPickedListener mOnColorPickedListener;
    private OnPickerClosedListener mOnPickerClosedListener;

    /**
     * The color goes into the arguments bundle, while both listeners are set on instance fields;
     * either listener may be null, since each is checked before use.
     */
    public static ColorPickerFragment createInstance(OnColorPickedListener onColorPickedListener,
                                                     OnPickerClosedListener onPickerClosedListener, int color) {
        ColorPickerFragment colorPickerFragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt(COLOR_KEY, color);
        colorPickerFragment.setArguments(args);
        colorPickerFragment.setOnColorPickerListener(onColorPickedListener);
        colorPickerFragment.setOnPickerClosedListener(onPickerClosedListener);
        return colorPickerFragment;
    }

    public void setOnPickerClosedListener(OnPickerClosedListener onPickerClosedListener) {
        mOnPickerClosedListener = onPickerClosedListener;
    }

    protected void notifyPickerClose() {
        if (mOnPickerClosedListener != null) {
            mOnPickerClosedListener.onClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields start from the same argument value, so until the user touches the picker the
        // color reported on click equals the one passed to createInstance.
        ambiWarnaToolkit.mColorOriginal = getArguments().getInt(COLOR_KEY);
        ambiWarnaToolkit.mColor = getArguments().getInt(COLOR_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colorpicker, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background lets only the inflated layout show, without the default
        // dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The parent view is assigned before initView, setView and setListeners run, in that
        // order.
        ambiWarnaToolkit.mParentView = view;
        ambiWarnaToolkit.initView();
        ambiWarnaToolkit.setView();
        ambiWarnaToolkit.setListeners(this, this);
    }

    @Override
    public String getTitle(Context activity) {
        // Returns no title and -1 as the icon, unlike the customize screens, which return string
        // and drawable resources.
        return null;
    }

    @Override
    public int getIcon(Context activity) {
        return -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ambiWarnaToolkit.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so both callbacks run after the dialog has been asked to close,
        // and the closed callback fires before the picked one.
        dismiss();
        notifyPickerClose();
        if (mOnColorPickedListener != null)
            mOnColorPickedListener.onColorPicked(ambiWarnaToolkit.getColor());
    }

    private void setOnColorPickerListener(OnColorPickedListener onColorPickedListener) {
        mOnColorPickedListener = onColorPickedListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface OnPickerClosedListener {
        void onClose();
    }
}
