package cpdt.stubs;

import cpdt.domain.common.CustomerId;
import cpdt.domain.customer.Customer;
import cpdt.domain.customer.CustomerMOBORelationship;
import cpdt.domain.customer.CustomerSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the customer server: an in-memory CustomerSource that answers from the customers,
 * SMB customers and mailed-on-behalf-of relationships its caller puts in.
 */
public class StubCustomerServer implements CustomerSource {
    private final Map<CustomerId, Customer> customers = new HashMap<>();
    private final Set<CustomerId> smbCustomers = new HashSet<>();
    private final Map<List<CustomerId>, CustomerMOBORelationship> relationships = new HashMap<>();

    public void putCustomer(CustomerId customerId, Customer customer) {
        customers.put(customerId, customer);
    }

    public void addSMBCustomer(CustomerId customerId) {
        smbCustomers.add(customerId);
    }

    public void putMOBORelationship(CustomerId mailedBy, CustomerId mobo, CustomerMOBORelationship relationship) {
        relationships.put(List.of(mailedBy, mobo), relationship);
    }

    @Override
    public Customer getCustomer(CustomerId customerId) {
        return customers.get(customerId);
    }

    @Override
    public boolean isSMBCustomer(CustomerId customerId) {
        return smbCustomers.contains(customerId);
    }

    @Override
    public CustomerMOBORelationship getMOBORelationship(CustomerId mailedBy, CustomerId mobo) {
        return relationships.get(List.of(mailedBy, mobo));
    }
}
