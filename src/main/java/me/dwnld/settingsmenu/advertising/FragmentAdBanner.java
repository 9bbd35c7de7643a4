package me.dwnld.settingsmenu.advertising;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.AdDisplayOptions;

/**
 * Ad banner under the content. The ad network is not part of the app: this is a plain stand-in
 * box that shows "Ad" and the banner's ad unit id from the ad options.
 */
public class FragmentAdBanner extends Fragment {

    public FragmentAdBanner() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_banner, container, false);
        AdDisplayOptions adDisplayOptions = Gateway.content().adDisplayOptionsGet();
        String adUnitId = adDisplayOptions != null ? adDisplayOptions.getDfpAdUnitIdBanner() : null;
        ((TextView) view.findViewById(R.id.tv_ad_banner_unit)).setText(adUnitId != null ? adUnitId : "");
        return view;
    }
}
