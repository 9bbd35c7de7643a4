package me.dwnld.core.models.analytics;

/**
 * Parameters of the analytics queries: the partner (project) whose events are counted.
 */
public class BaseAnalyticsInfo {

    private final String partnerApiId;

    public BaseAnalyticsInfo(String partnerApiId) {
        this.partnerApiId = partnerApiId;
    }

    public String getPartnerApiId() {
        return partnerApiId;
    }
}
