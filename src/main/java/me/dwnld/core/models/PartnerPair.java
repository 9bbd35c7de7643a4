/*
 * Links two partners under an ordinal, where the first shows the second, and exposes only the
 * second partner.
 */
package me.dwnld.core.models;

public class PartnerPair {

    public static final String PARTNER_ORDINAL = "displayor_partner_ordinal";
    public static final String FIRST_PARTNER = "displayor_partner";
    public static final String SECOND_PARTNER = "displayee_partner";

    int mPartnerOrdinal;
    Partner mFirstPartner;
    Partner mSecondPartner;

    public PartnerPair(int ordinal, Partner first, Partner second) {
        mPartnerOrdinal = ordinal;
        mFirstPartner = first;
        mSecondPartner = second;
    }

    @Override
    public String toString() {
        // Reads each partner's API name directly, so both partners must be non-null or this
        // throws.
        return mPartnerOrdinal + " " + mFirstPartner.mApiName + " " + mSecondPartner.mApiName;
    }

    public Partner getSecondPartner() {
        return mSecondPartner;
    }
}
