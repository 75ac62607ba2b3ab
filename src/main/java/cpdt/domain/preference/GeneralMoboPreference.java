package cpdt.domain.preference;

/**
 * The preferences kept for the customer mailed on behalf of.
 */
public class GeneralMoboPreference {
    /**
     * Final and created with the object, so getCustomerAddress never returns null.
     */
    private final CustomerAddress customerAddress = new CustomerAddress();

    public CustomerAddress getCustomerAddress() {
        return customerAddress;
    }
}
