package me.dwnld.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Vertical list (it sets up its own LinearLayoutManager) that, while parallax is enabled, hands
 * the scroll offset to a ParallaxableRecyclerViewAdapter after every scroll, so the adapter can
 * move its first item at its own speed.
 */
public class ParallaxRecyclerView extends RecyclerView {

    private boolean parallaxScrollEnabled = true;

    public ParallaxRecyclerView(Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (parallaxScrollEnabled) {
                    dispatchParallax(computeVerticalScrollOffset(), computeHorizontalScrollOffset());
                }
            }
        });
    }

    /**
     * Turning it off puts the first item back in place.
     */
    public void setParallaxScrollEnabled(boolean enabled) {
        parallaxScrollEnabled = enabled;
        if (!enabled) {
            dispatchParallax(0, 0);
        }
    }

    private void dispatchParallax(int yOffset, int xOffset) {
        if (!(getAdapter() instanceof ParallaxableRecyclerViewAdapter)) {
            return;
        }
        ParallaxableRecyclerViewAdapter adapter = (ParallaxableRecyclerViewAdapter) getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
            adapter.vParallaxItem(yOffset, (LinearLayoutManager) layoutManager);
        } else if (layoutManager != null) {
            adapter.hParallaxItem(xOffset, layoutManager);
        }
    }

    /**
     * The adapter side: moves its parallax item for the list's current scroll offset in pixels.
     */
    public interface ParallaxableRecyclerViewAdapter {
        void vParallaxItem(int yOffset, LinearLayoutManager layoutManager);

        void hParallaxItem(int xOffset, RecyclerView.LayoutManager layoutManager);
    }
}
