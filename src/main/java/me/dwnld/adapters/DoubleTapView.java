/*
 * A TextView that feeds every touch event to a GestureDetector and forwards double taps to the
 * DoubleTapListener set with setOnDoubleTapListener, while TextView's own touch handling still
 * runs.
 */
package me.dwnld.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that reports double taps to its DoubleTapListener.
 */
public class DoubleTapView extends TextView {

    public interface DoubleTapListener {
        /**
         * Returns true when the double tap was handled.
         */
        boolean onDoubleTap(View view);
    }

    private DoubleTapListener mListener;
    private final GestureDetector mGestureDetector;

    public DoubleTapView(Context context) {
        this(context, null);
    }

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector reports a double tap only if the down event is claimed, so it is
                // claimed only when a listener is set. Without one, taps are left to TextView.
                return mListener != null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mListener != null && mListener.onDoubleTap(DoubleTapView.this);
            }
        });
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed first, so it sees every event even when super consumes it. The event
        // counts as handled if either of them handled it.
        boolean handled = mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
