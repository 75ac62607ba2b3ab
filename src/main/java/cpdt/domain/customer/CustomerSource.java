package cpdt.domain.customer;

import cpdt.domain.common.CustomerId;

/**
 * Looks customers up; the caller hands it in.
 */
public interface CustomerSource {
    /**
     * Keyed by the id wrapper; equality is by code.
     */
    Customer getCustomer(CustomerId customerId);

    boolean isSMBCustomer(CustomerId customerId);

    /**
     * @return what the mailed-by customer may do on behalf of the other, or null when nothing
     */
    CustomerMOBORelationship getMOBORelationship(CustomerId mailedBy, CustomerId mobo);
}
