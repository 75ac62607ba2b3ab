package cpdt.domain.preference;

/**
 * The address of the customer's site.
 */
public class SiteAddress {
    /**
     * Final and created with the object, so it is never null. Its address may be.
     */
    private final ContactInfo siteContactInfo = new ContactInfo();

    public ContactInfo getSiteContactInfo() {
        return siteContactInfo;
    }
}
