/*
 * Clips the image content, and with mutateBackground the whole view including its background, to
 * an oval or rounded rectangle taken from the padded bounds, then strokes an optional white border
 * inside that shape. On Lollipop and later the same shape is handed to the view's outline, so the
 * elevation shadow from setShadow matches it. Setters store the shape fields and invalidate; shape
 * changes also invalidate the outline so getOutline runs again.
 */
package me.dwnld.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An ImageView drawn as an oval or with rounded corners, with an optional white border and a drop
 * shadow. With mutateBackground(true) the background is cut to the same shape.
 */
public class RoundedImageView extends ImageView {

    /**
     * setShadow multiplies this by the screen density, so 4 dp becomes 8 px at density 2.
     */
    private static final float SHADOW_ELEVATION_DP = 4f;

    private final Path mClipPath = new Path();
    /**
     * Reused by every draw and outline call; each use refills it through updateBounds first.
     */
    private final RectF mBounds = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mOval;
    private float mCornerRadius;
    private float mBorderWidth;
    private boolean mMutateBackground;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initOutline();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initOutline() {
        // The shadow follows the same shape as the picture.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Recomputed from the current size and padding, because onDraw's border step
                // leaves mBounds inset.
                updateBounds();
                if (mOval) {
                    outline.setOval((int) mBounds.left, (int) mBounds.top, (int) mBounds.right, (int) mBounds.bottom);
                } else {
                    // When not oval and the radius is 0 this is a plain rectangle outline.
                    outline.setRoundRect((int) mBounds.left, (int) mBounds.top, (int) mBounds.right,
                            (int) mBounds.bottom, mCornerRadius);
                }
            }
        });
    }

    public void setOval(boolean oval) {
        mOval = oval;
        shapeChanged();
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        shapeChanged();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void mutateBackground(boolean mutate) {
        mMutateBackground = mutate;
        invalidate();
    }

    public void setShadow(boolean shadow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(shadow ? SHADOW_ELEVATION_DP * getResources().getDisplayMetrics().density : 0f);
        }
        invalidate();
    }

    private void shapeChanged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the outline provider run again so the shadow follows the new shape.
            invalidateOutline();
        }
        invalidate();
    }

    private boolean isRounded() {
        // A non-oval view with radius 0 is not rounded, so both draw paths skip clipping.
        return mOval || mCornerRadius > 0f;
    }

    private void updateBounds() {
        mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    private void updateClipPath() {
        updateBounds();
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mBounds, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // draw paints the background as well, so clipping here cuts the background; without
        // mutateBackground only onDraw clips and the background stays rectangular.
        if (mMutateBackground && isRounded()) {
            updateClipPath();
            // Saving and restoring to the count keeps the clip limited to this call.
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRounded()) {
            updateClipPath();
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
        // The border is drawn after the restore, so it is not clipped by the shape.
        if (mBorderWidth > 0f) {
            updateBounds();
            // A stroke is centred on its path, so insetting by half the width, 2 px for a 4 px
            // border, keeps the whole line inside the bounds.
            float inset = mBorderWidth / 2f;
            mBounds.inset(inset, inset);
            if (mOval) {
                canvas.drawOval(mBounds, mBorderPaint);
            } else {
                // The radius shrinks by the same inset so the border's curve follows the clipped
                // corner; it stays at 0 when the border is wider than twice the corner radius.
                float radius = Math.max(0f, mCornerRadius - inset);
                canvas.drawRoundRect(mBounds, radius, radius, mBorderPaint);
            }
        }
    }
}
