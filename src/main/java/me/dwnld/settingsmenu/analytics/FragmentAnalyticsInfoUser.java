package me.dwnld.settingsmenu.analytics;

import me.dwnld.core.models.analytics.BaseAnalyticsInfo;

/**
 * Analytics fragment that works on one BaseAnalyticsInfo (whose analytics to query).
 */
public abstract class FragmentAnalyticsInfoUser extends FragmentBaseAnalytics {

    protected BaseAnalyticsInfo mBaseAnalyticsInfo;

    /**
     * Set before the fragment is shown; a change while its view exists refreshes it at once.
     */
    public void setBaseAnalyticsInfo(BaseAnalyticsInfo baseAnalyticsInfo) {
        mBaseAnalyticsInfo = baseAnalyticsInfo;
        if (getView() != null) {
            updateInfo();
        }
    }

    /** Shows (or loads) what the fragment has for mBaseAnalyticsInfo. */
    protected abstract void updateInfo();
}
