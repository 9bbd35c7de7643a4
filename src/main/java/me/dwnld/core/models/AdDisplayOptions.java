/*
 * Holds the ad settings for the app: which network to use, the DFP banner and interstitial unit
 * IDs, on/off switches, and how often interstitials may appear. Nested DfpUnit and
 * InterstitialFrequency objects are flattened by the getters into plain values, with null or 0
 * when a nested object is missing. network, showAds, dfpParameters and both DfpUnit fields have no
 * setter here, so they keep their defaults unless assigned from outside this class's methods.
 */
package me.dwnld.core.models;

import java.util.Map;

public class AdDisplayOptions {

    String network;
    DfpUnit dfpAdUnitIdBanner;
    DfpUnit dfpAdUnitIdInterstitial;
    boolean showAds;
    boolean showInterstitials;
    boolean showBanners;
    InterstitialFrequency interstitialFrequency;
    Map<String,String> dfpParameters;

    public AdDisplayOptions() {
    }

    public boolean isShowAds() {
        return showAds;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * Only the nested android ID is exposed; a missing unit gives null rather than an exception.
     */
    public String getDfpAdUnitIdBanner() {
        return dfpAdUnitIdBanner!=null?dfpAdUnitIdBanner.android:null;
    }

    public String getDfpAdUnitIdInterstitial() {
        return dfpAdUnitIdInterstitial!=null?dfpAdUnitIdInterstitial.android:null;
    }

    public boolean isShowInterstitials() {
        return showInterstitials;
    }

    public void setShowInterstitials(boolean showInterstitials) {
        this.showInterstitials = showInterstitials;
    }

    public boolean isShowBanners() {
        return showBanners;
    }

    public void setShowBanners(boolean showBanners) {
        this.showBanners = showBanners;
    }

    public InterstitialFrequency getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public void setInterstitialFrequency(InterstitialFrequency interstitialFrequency) {
        this.interstitialFrequency = interstitialFrequency;
    }

    /**
     * Returns 0 when no frequency object is set, so callers cannot tell "unset" apart from an
     * explicit 0.
     */
    public int getArticleFrequency() {
        return interstitialFrequency!=null?interstitialFrequency.getArticleViews():0;
    }

    public int getTimeFrequency() {
        return interstitialFrequency!=null?interstitialFrequency.timeElapsed:0;
    }

    /**
     * Builds a new frequency object each time and replaces any previous one rather than changing
     * it in place.
     */
    public void setInterstitialFrequency(int articleViews,int timeElapsed){
        InterstitialFrequency interstitialFrequency = new InterstitialFrequency();
        interstitialFrequency.setArticleViews(articleViews);
        interstitialFrequency.setTimeElapsed(timeElapsed);
        setInterstitialFrequency(interstitialFrequency);
    }

    public Map<String, String> getDfpParameters() {
        return dfpParameters;
    }

    /**
     * Only the android field of this wrapper is read, through the two DFP getters above.
     */
    static class DfpUnit {
        public String android;
    }
}
