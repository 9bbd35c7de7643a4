package me.dwnld.utils;

import android.widget.AbsListView;

/**
 * Endless scrolling: asks for the next page when the list is scrolled near its end. A new request
 * is made only after the list has grown from the previous one.
 */
public class PagingScrollListener implements AbsListView.OnScrollListener {

    /**
     * How many items before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    public interface OnLoadMoreListener {
        void onLoadMore(int pageNumber, int totalItemsCount);
    }

    private final OnLoadMoreListener mListener;
    private int mCurrentPage = 1;
    private int mPreviousTotal;
    private boolean mLoading;

    public PagingScrollListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        if (totalItemCount < mPreviousTotal) {
            // The list was replaced by a shorter one: start counting again.
            mPreviousTotal = totalItemCount;
            mCurrentPage = 1;
        }
        if (!mLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
            mListener.onLoadMore(mCurrentPage, totalItemCount);
        }
    }
}
