package cpdt.domain.product;

import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.PrepaidScopeCode;
import cpdt.domain.common.ProductId;

/**
 * What a prepaid article qualifies for: its product, its label type and where it may be used.
 */
public class PrepaidQualifier {
    /**
     * All three fields are null until set. The id is the product the prepaid article qualifies
     * for.
     */
    private ProductId id;
    private CustomerLabelType customerLabelType;
    private PrepaidScopeCode scope;

    public ProductId getId() {
        return id;
    }

    public void setId(ProductId id) {
        this.id = id;
    }

    public CustomerLabelType getCustomerLabelType() {
        return customerLabelType;
    }

    public void setCustomerLabelType(CustomerLabelType customerLabelType) {
        this.customerLabelType = customerLabelType;
    }

    public PrepaidScopeCode getScope() {
        return scope;
    }

    public void setScope(PrepaidScopeCode scope) {
        this.scope = scope;
    }
}
