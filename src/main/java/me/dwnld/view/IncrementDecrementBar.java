/*
 * Lays out two text buttons around a weighted horizontal ProgressBar and keeps one clamped value
 * in mProgress that drives the bar and both buttons' enabled state and alpha. A button tap goes
 * through a shared click handler that clamps, applies the value through setProgress and only then
 * notifies the listener. setMaxProgress updates the bar's maximum and re-clamps the current value.
 */
package me.dwnld.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.dwnld.R;

/**
 * A "-" button, a bar and a "+" button. Each tap moves the progress one step within 0 to the
 * maximum and reports it to the listener; setProgress changes it silently.
 */
public class IncrementDecrementBar extends LinearLayout {

    public interface OnProgressChangeListener {
        void onProgressChange(int newProgress);
    }

    private final TextView btnDecrement;
    private final TextView btnIncrement;
    private final ProgressBar progressBar;
    /**
     * The constructor copies this default into the bar, so later changes must go through
     * setMaxProgress to keep mMaxProgress and the bar in step.
     */
    private int mMaxProgress = 4;
    private int mProgress;
    private OnProgressChangeListener mListener;

    public IncrementDecrementBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        btnDecrement = createButton(context, R.id.btn_decrement, "\u2212", -1);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(mMaxProgress);
        btnIncrement = createButton(context, R.id.btn_increment, "+", 1);

        addView(btnDecrement, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 lets the bar take all the space the two buttons leave.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(btnIncrement, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Applies the starting state: progress 0 disables and dims the minus button.
        updateViews();
    }

    /**
     * step is -1 for the minus button and 1 for the plus button; it is final so the click handler
     * can capture it.
     */
    private TextView createButton(Context context, int id, String text, final int step) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setTextColor(getResources().getColor(R.color.holo_blue));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps to 0..mMaxProgress; at 4 of 4 a plus tap gives 4 again, equal to
                // mProgress, so nothing is set or reported.
                int newProgress = Math.max(0, Math.min(mMaxProgress, mProgress + step));
                if (newProgress != mProgress) {
                    setProgress(newProgress);
                    // The listener is called after the value is applied, so it sees the bar
                    // already updated.
                    if (mListener != null) {
                        mListener.onProgressChange(newProgress);
                    }
                }
            }
        });
        return button;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        progressBar.setMax(maxProgress);
        // Re-clamps without notifying the listener: lowering the maximum from 4 to 2 with progress
        // 3 leaves progress 2.
        setProgress(mProgress);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMaxProgress, progress));
        updateViews();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    private void updateViews() {
        progressBar.setProgress(mProgress);
        btnDecrement.setEnabled(mProgress > 0);
        btnDecrement.setAlpha(mProgress > 0 ? 1f : 0.3f);
        btnIncrement.setEnabled(mProgress < mMaxProgress);
        btnIncrement.setAlpha(mProgress < mMaxProgress ? 1f : 0.3f);
    }
}
