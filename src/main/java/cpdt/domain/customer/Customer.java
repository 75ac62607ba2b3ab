package cpdt.domain.customer;

import cpdt.domain.common.CustomerId;
import cpdt.domain.common.PaymentMethodId;
import cpdt.domain.common.ProductCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A customer: who may pay for its requests, in the order they were given, and how it may pay
 * in each product category.
 */
public class Customer {
    /**
     * Keeps payers in the order they were added and drops repeats.
     */
    private final Set<CustomerId> payerCustomerIds = new LinkedHashSet<>();
    /**
     * A category with no entry has no allowed methods.
     */
    private final Map<ProductCategory, Set<PaymentMethodId>> paymentMethods = new HashMap<>();

    public Set<CustomerId> getPayerCustomerIds() {
        return payerCustomerIds;
    }

    /**
     * @return the payment methods allowed in that category; empty when none are
     */
    public Set<PaymentMethodId> getPaymentMethodsByCategory(ProductCategory category) {
        return paymentMethods.getOrDefault(category, Collections.emptySet());
    }

    /**
     * Replaces any earlier methods for the category. The set is kept as given, so one made with
     * Set.of stays unmodifiable.
     */
    public void setPaymentMethods(ProductCategory category, Set<PaymentMethodId> methods) {
        paymentMethods.put(category, methods);
    }
}
