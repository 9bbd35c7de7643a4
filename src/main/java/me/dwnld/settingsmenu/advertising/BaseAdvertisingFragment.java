/*
 * Shared base for the advertising settings screens: each time one resumes, it switches the action
 * bar to its advertising layout and makes the left button animate and then open the main
 * activity's left menu.
 */
package me.dwnld.settingsmenu.advertising;

import android.view.View;

import me.dwnld.ActivityArticleOwner;
import me.dwnld.ActivityMain;
import me.dwnld.controllers.ActionBarController;
import me.dwnld.fragments.NavFragment;
import me.dwnld.utils.AnimationHelper;

public class BaseAdvertisingFragment extends NavFragment {

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be an ActivityArticleOwner here, and an ActivityMain when the
        // click runs.
        ActionBarController actionBarController = ((ActivityArticleOwner) getActivity()).getActionBarController();
        actionBarController.initAdvertisingActionBar();
        actionBarController.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).showLeftMenu();
            }
        });
    }
}
