/*
 * Each time a subclass resumes, switches the host's action bar to its analytics layout and makes
 * its left button animate and open the left menu. The host activity must be an ActivityMain, or
 * the casts throw.
 */
package me.dwnld.settingsmenu.analytics;

import android.view.View;

import me.dwnld.ActivityMain;
import me.dwnld.controllers.ActionBarController;
import me.dwnld.fragments.BaseFragment;
import me.dwnld.utils.AnimationHelper;

public abstract class FragmentBaseAnalytics extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ActionBarController actionBarController = ((ActivityMain) getActivity())
                .getActionBarController();
        actionBarController.initAnalyticsActionBar();
        actionBarController.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).showLeftMenu();
            }
        });
    }

}
