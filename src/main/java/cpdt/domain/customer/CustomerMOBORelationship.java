package cpdt.domain.customer;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.ProductCategory;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What a mailed-by customer may do on behalf of another: for each product category, the contracts
 * the pair may use, each with its expiry date (null when it does not expire).
 */
public class CustomerMOBORelationship {
    private final Map<ProductCategory, Map<ContractId, Date>> contracts = new HashMap<>();

    /**
     * @return the contracts of that category with their expiry dates; empty when there are none
     */
    public Map<ContractId, Date> getContracts(ProductCategory category) {
        // Returns the live inner map when the category exists. When it does not, the map returned
        // is an unmodifiable empty one.
        return contracts.getOrDefault(category, Collections.emptyMap());
    }

    public void addContract(ProductCategory category, ContractId contractId, Date expiryDate) {
        // Adding the same contract again replaces its expiry date; a null date is stored as given.
        contracts.computeIfAbsent(category, key -> new HashMap<>()).put(contractId, expiryDate);
    }
}
