// Stand-in for yuku.ambilwarna.AmbiWarnaToolkit, a colour-picker helper the app expects beside the
// AmbilWarna library; the served ambilwarna 2.0.1 AAR has no such class. Own small working code:
// a hue bar and a saturation/value square (the AAR's AmbilWarnaSquare) in R.layout.fragment_colorpicker
// pick the colour from touches; the old colour, the new colour and an OK button end the pick.
package yuku.ambilwarna;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

public class AmbiWarnaToolkit {
    public int mColorOriginal;
    public int mColor;
    public View mParentView;

    private AmbilWarnaSquare viewSatVal;
    private View viewHue;
    private View viewHueCursor;
    private View viewTarget;
    private View viewOldColor;
    private View viewNewColor;
    private View viewDone;
    /** Hue (0..360), saturation and value (0..1) of mColor. */
    private final float[] hsv = new float[3];

    public AmbiWarnaToolkit() {
    }

    public void initView() {
        viewSatVal = (AmbilWarnaSquare) mParentView.findViewById(R.id.ambi_sat_val);
        viewHue = mParentView.findViewById(R.id.ambi_hue);
        viewHueCursor = mParentView.findViewById(R.id.ambi_hue_cursor);
        viewTarget = mParentView.findViewById(R.id.ambi_target);
        viewOldColor = mParentView.findViewById(R.id.ambi_old_color);
        viewNewColor = mParentView.findViewById(R.id.ambi_new_color);
        viewDone = mParentView.findViewById(R.id.ambi_done);

        // Hue runs from 0 at the top to 360 at the bottom.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        viewHue.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hues));
        // The markers can only be placed once the views have a size.
        viewSatVal.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkers();
            }
        });
    }

    public void setView() {
        Color.colorToHSV(mColor, hsv);
        viewSatVal.setHue(hsv[0]);
        viewOldColor.setBackgroundColor(mColorOriginal);
        viewNewColor.setBackgroundColor(mColor);
        placeMarkers();
    }

    /**
     * The old colour goes back to the original before the click listener ends the pick.
     */
    public void setListeners(final View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        viewHue.setOnTouchListener(touchListener);
        viewSatVal.setOnTouchListener(touchListener);
        viewNewColor.setOnClickListener(clickListener);
        viewDone.setOnClickListener(clickListener);
        viewOldColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColor = mColorOriginal;
                clickListener.onClick(v);
            }
        });
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v == viewHue) {
            hsv[0] = Math.min(fraction(event.getY(), v.getHeight()) * 360f, 359.9f);
            viewSatVal.setHue(hsv[0]);
        } else if (v == viewSatVal) {
            hsv[1] = fraction(event.getX(), v.getWidth());
            hsv[2] = 1f - fraction(event.getY(), v.getHeight());
        } else {
            return false;
        }
        mColor = Color.HSVToColor(hsv);
        viewNewColor.setBackgroundColor(mColor);
        placeMarkers();
        return true;
    }

    public int getColor() {
        return mColor;
    }

    private static float fraction(float position, int size) {
        return size <= 0 ? 0f : Math.max(0f, Math.min(1f, position / size));
    }

    private void placeMarkers() {
        viewTarget.setTranslationX(hsv[1] * viewSatVal.getWidth() - viewTarget.getWidth() / 2f);
        viewTarget.setTranslationY((1f - hsv[2]) * viewSatVal.getHeight() - viewTarget.getHeight() / 2f);
        viewHueCursor.setTranslationY(hsv[0] / 360f * viewHue.getHeight() - viewHueCursor.getHeight() / 2f);
    }
}
