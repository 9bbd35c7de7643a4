/*
 * Screen for the ad-free plan. It inflates its layout, turns the action bar's left button into a
 * white drawer button that opens the left menu, hides the right button, and hands the view-plans
 * button to ActivityMain.
 */
package me.dwnld.settingsmenu.advertising;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.dwnld.ActivityMain;
import me.dwnld.R;

public class FragmentAdFreePlan extends BaseAdvertisingFragment {


    public static FragmentAdFreePlan newInstance() {
        return new FragmentAdFreePlan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_settings_free_plan, container, false);
        ButterKnife.bind(this, view);

        ImageView drawerButton = ((ActivityMain) getActivity()).getActionBarController().getLeftButton();
        drawerButton.setImageResource(R.drawable.ic_drawer);
        drawerButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        drawerButton.setVisibility(View.VISIBLE);
        // The base class's onResume runs after onCreateView and sets its own listener on this same
        // button, which replaces this one.
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).showLeftMenu();
            }
        });

        ((ActivityMain) getActivity()).getActionBarController().getRightButton().setVisibility(View.GONE);

        return view;
    }

    @OnClick(R.id.btn_view_plans)
    void onViewPlans() {
        // A click can arrive after the fragment is detached, when there is no ActivityMain to
        // call.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        ((ActivityMain) getActivity()).onViewPlansFromAdFreePlan();
    }

    @Override
    public void onDestroy() {
        // Releases the views bound in onCreateView.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
