/*
 * Keeps options in three parallel lists filled together by withOption, so index i names the same
 * label, typeface and colour in each. initLayout recreates one TextView per option in that order,
 * which lets paintOptions match child i to label i. Each tap sets mSelected, repaints all options
 * and then tells the listener. The with methods return this and are chained before initLayout.
 */
package me.dwnld.fragments.welcome.data;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.dwnld.R;

/**
 * Welcome step offering a list of options in @id/ll_welcome_options. An option may carry a
 * typeface (drawn in it) and a colour (shown as its background). A tap selects the option and
 * reports its index at once.
 */
public class WelcomeChoiceStep extends WelcomeCustomizationInfoStep {

    public interface OnChoiceListener {
        void onChoice(int index);
    }

    private final List<String> mLabels = new ArrayList<>();
    private final List<Typeface> mTypefaces = new ArrayList<>();
    private final List<Integer> mColors = new ArrayList<>();
    /**
     * -1 means no option is ticked.
     */
    private int mSelected = -1;
    private OnChoiceListener mListener;

    public WelcomeChoiceStep withOption(String label, Typeface typeface, Integer color) {
        mLabels.add(label);
        mTypefaces.add(typeface);
        mColors.add(color);
        return this;
    }

    public WelcomeChoiceStep withSelected(int index) {
        mSelected = index;
        return this;
    }

    public WelcomeChoiceStep withOnChoiceListener(OnChoiceListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public WelcomeCustomizationInfoStep initLayout(View rootView) {
        super.initLayout(rootView);
        LinearLayout llOptions = (LinearLayout) layout.findViewById(R.id.ll_welcome_options);
        // Cleared first because the board runs initLayout again on each visit, and the options
        // would otherwise be added twice.
        llOptions.removeAllViews();
        // 12 dp converted to pixels and truncated to an int; at a density of 2.0 that is 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                rootView.getResources().getDisplayMetrics());
        for (int i = 0; i < mLabels.size(); i++) {
            final int index = i;
            TextView tvOption = new TextView(rootView.getContext());
            tvOption.setPadding(padding, padding, padding, padding);
            tvOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if (mTypefaces.get(i) != null) {
                tvOption.setTypeface(mTypefaces.get(i));
            }
            tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored and painted before the listener hears the index.
                    mSelected = index;
                    paintOptions();
                    if (mListener != null) {
                        mListener.onChoice(index);
                    }
                }
            });
            llOptions.addView(tvOption, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        paintOptions();
        return this;
    }

    /**
     * The selected option is ticked. A colour option shows its colour with black or white text,
     * whichever reads better; the others get a grey background when selected.
     */
    private void paintOptions() {
        LinearLayout llOptions = (LinearLayout) layout.findViewById(R.id.ll_welcome_options);
        for (int i = 0; i < llOptions.getChildCount(); i++) {
            TextView tvOption = (TextView) llOptions.getChildAt(i);
            boolean selected = i == mSelected;
            tvOption.setText((selected ? "\u2713 " : "") + mLabels.get(i));
            Integer color = mColors.get(i);
            // A colour option keeps its own colour when selected, so only the tick marks the
            // choice.
            if (color != null) {
                tvOption.setBackgroundColor(color);
                // The luma weights sum to 1, so luma runs from 0 to 255 and 127.5 is the midpoint.
                // A colour with red 200, green 0 and blue 0 gives 59.8, so its text is white.
                double luma = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
                tvOption.setTextColor(luma > 127.5 ? Color.BLACK : Color.WHITE);
            } else {
                tvOption.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
                tvOption.setTextColor(Color.BLACK);
            }
        }
    }
}
