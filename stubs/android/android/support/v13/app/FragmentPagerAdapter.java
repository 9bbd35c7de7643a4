/*
 * Stand-in for android.support.v13.app.FragmentPagerAdapter (support-v13, not served by the
 * registry). Own code: a PagerAdapter whose pages are framework (android.app) Fragments that stay
 * in the FragmentManager; a page that leaves the pager is detached, not removed, and is found
 * again by its tag when it comes back.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    private Fragment mPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Creates the page for a position that has no fragment yet.
     */
    public abstract Fragment getItem(int position);

    /**
     * Identifies the page at a position; the fragment is stored under a tag made from it.
     */
    public long getItemId(int position) {
        return position;
    }

    private static String pageTag(int containerId, long itemId) {
        return "pager:" + containerId + ":" + itemId;
    }

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        return mTransaction;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("The ViewPager of a FragmentPagerAdapter needs an id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = pageTag(container.getId(), getItemId(position));
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, tag);
        }
        if (fragment != mPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimaryItem) {
            if (mPrimaryItem != null) {
                mPrimaryItem.setMenuVisibility(false);
                mPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
