package cpdt.rule.engine;

import cpdt.domain.common.Message;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.dr.DeliveryRequest;

import java.util.List;

/**
 * Runs the shipping rules on a delivery request.
 */
public interface ShippingDRRuleEngine {
    /**
     * @return the messages of the rules that run in that context
     */
    List<Message> validate(DeliveryRequest deliveryRequest, RuleContext ruleContext);

    /**
     * The product category whose rules this engine runs.
     */
    ProductCategory getProductCategory();
}
