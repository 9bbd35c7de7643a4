/*
 * Keeps two position-indexed lists: the live fragments and the saved states of pages that were
 * taken down. ViewPager calls startUpdate, then instantiateItem and destroyItem, which queue adds
 * and removes on one shared transaction, then setPrimaryItem to mark the page in view, then
 * finishUpdate to commit that transaction and run it at once. destroyItem stores a page's instance
 * state, and a later instantiateItem for that position hands it to the fresh fragment from
 * getItem. saveState and restoreState carry both lists across the host's own state save.
 */
package me.dwnld.pageradapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are framework fragments (android.app.Fragment). Only the pages near
 * the current one exist: a page that leaves is removed from the FragmentManager and its saved
 * state is kept, so it comes back as it was when the reader returns to it.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    /**
     * The saved-state array is stored under KEY_STATES. Each live fragment is stored under the
     * prefix plus its position, e.g. "f3" for page 3.
     */
    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared by every call until finishUpdate
     * commits it and sets it back to null.
     */
    private FragmentTransaction currentTransaction;

    /**
     * Both lists are indexed by page position and padded with nulls. A null means no saved state,
     * or no live fragment, at that position.
     */
    private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The page last marked visible; setPrimaryItem compares against it so repeated calls for the
     * same page do nothing.
     */
    private Fragment currentPrimaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * A new fragment for the page at this position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by its id, so a pager without an id gives the
        // transaction no target.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already held at this position, for example one put back by restoreState, is
        // returned instead of creating a new one.
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // The state saved by destroyItem is applied before the fragment is added, so it comes back
        // as it was.
        if (position < savedStates.size() && savedStates.get(position) != null) {
            fragment.setInitialSavedState(savedStates.get(position));
        }
        // Pads the list so set() can reach the position, e.g. size 2 and position 4 adds three
        // nulls.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; only setPrimaryItem turns the menu and the hint on.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // A fragment that was never added has no state to save, so null is stored, and that also
        // replaces any older state for this position.
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        // Only queued here; the removal runs when finishUpdate commits.
        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state. Running the pending transactions right away adds the fragments now rather
            // than later.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null, and null is returned, when there are no states and no added fragments.
        Bundle state = null;
        if (!savedStates.isEmpty()) {
            state = new Bundle();
            state.putParcelableArray(KEY_STATES, savedStates.toArray(new Fragment.SavedState[savedStates.size()]));
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Only added fragments go through putFragment, which stores a reference that
            // getFragment resolves in restoreState.
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                fragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A null state, as saveState returns when it has nothing, leaves both lists as they are.
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // The class loader is set before reading so the Fragment.SavedState entries can be
        // unparcelled.
        bundle.setClassLoader(loader);
        // Both lists are rebuilt from the bundle alone.
        savedStates.clear();
        fragments.clear();
        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        if (states != null) {
            for (Parcelable savedState : states) {
                savedStates.add((Fragment.SavedState) savedState);
            }
        }
        for (String key : bundle.keySet()) {
            // Only the fragment keys carry the prefix; the rest of the key is the position, e.g.
            // "f3" gives 3.
            if (key.startsWith(KEY_FRAGMENT_PREFIX)) {
                int index = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    while (fragments.size() <= index) {
                        fragments.add(null);
                    }
                    // Restored pages start with the menu hidden, as in instantiateItem, until
                    // setPrimaryItem shows one.
                    fragment.setMenuVisibility(false);
                    fragments.set(index, fragment);
                }
            }
        }
    }
}
