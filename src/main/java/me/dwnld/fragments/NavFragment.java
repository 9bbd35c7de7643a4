package me.dwnld.fragments;

/**
 * Base of the fragments pushed on the activity's back stack.
 */
public abstract class NavFragment extends BaseFragment {

    /**
     * True while the fragment is added to a live activity; late network callbacks check it before
     * touching views.
     */
    public boolean isPresent() {
        return isAdded() && getActivity() != null;
    }
}
