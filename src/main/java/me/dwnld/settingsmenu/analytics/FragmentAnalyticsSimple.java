package me.dwnld.settingsmenu.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.analytics.BaseAnalyticsInfo;
import me.dwnld.fragments.NavFragment;

/**
 * Analytics screen of the basic plan: the traffic pager (FragmentAnalyticsTraffic) for the
 * signed-in partner.
 */
public class FragmentAnalyticsSimple extends NavFragment {

    protected BaseAnalyticsInfo mBaseAnalyticsInfo;

    public FragmentAnalyticsSimple() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_analytics_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBaseAnalyticsInfo = new BaseAnalyticsInfo(Gateway.content().previewInfoGet().getPartnerApiId());
        // Back from the back stack, the traffic pager is still there and comes back by itself.
        if (getChildFragmentManager().findFragmentById(R.id.fl_analytics_traffic) == null) {
            FragmentAnalyticsTraffic traffic = new FragmentAnalyticsTraffic();
            traffic.setBaseAnalyticsInfo(mBaseAnalyticsInfo);
            getChildFragmentManager().beginTransaction().add(R.id.fl_analytics_traffic, traffic).commit();
        }
    }
}
