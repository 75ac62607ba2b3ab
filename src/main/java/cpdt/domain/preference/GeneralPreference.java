package cpdt.domain.preference;

import cpdt.domain.preference.distribution.BillingInfoDefaults;

/**
 * The preferences a customer keeps for every kind of request.
 */
public class GeneralPreference {
    /**
     * Both are final and created eagerly, so chained getters reach the contact info without null
     * checks. The address at the end may still be null.
     */
    private final SiteAddress siteAddress = new SiteAddress();
    private final BillingInfoDefaults billingInfo = new BillingInfoDefaults();

    public SiteAddress getSiteAddress() {
        return siteAddress;
    }

    public BillingInfoDefaults getBillingInfo() {
        return billingInfo;
    }
}
