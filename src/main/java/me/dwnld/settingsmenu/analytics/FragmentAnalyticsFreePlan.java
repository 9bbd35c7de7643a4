package me.dwnld.settingsmenu.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.controllers.ActionBarController;
import me.dwnld.fragments.NavFragment;
import me.dwnld.utils.AnimationHelper;

/**
 * Analytics screen of the free plan: analytics come with a paid plan, so it leads to the plans.
 */
public class FragmentAnalyticsFreePlan extends NavFragment {

    public FragmentAnalyticsFreePlan() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_free_plan, container, false);
        view.findViewById(R.id.btn_analytics_view_plans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityMain opens ActivityPlanPurchase, the one way to the plans.
                if (isPresent()) {
                    ((ActivityMain) getActivity()).onViewPlansFromAdFreePlan();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // The same analytics action bar as the paid plans' screens (FragmentBaseAnalytics).
        super.onResume();
        ActionBarController actionBarController = ((ActivityMain) getActivity()).getActionBarController();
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
