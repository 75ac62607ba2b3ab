package cpdt.domain.preference;

/**
 * The address of the customer mailed on behalf of.
 */
public class CustomerAddress {
    /**
     * Final and created with the object, so it is never null. Its address may be.
     */
    private final ContactInfo customerContactInfo = new ContactInfo();

    public ContactInfo getCustomerContactInfo() {
        return customerContactInfo;
    }
}
