package cpdt.rule.engine.validation;

import cpdt.domain.common.Message;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.rule.engine.RuleContext;
import cpdt.rule.engine.ShippingDRRuleEngine;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Runs the rules of an engine for a whole delivery request.
 */
public class ShippingValidationRuleRunner {
    private final ShippingDRRuleEngine ruleEngine;

    public ShippingValidationRuleRunner(ShippingDRRuleEngine ruleEngine) {
        this.ruleEngine = ruleEngine;
    }

    /**
     * Runs the validation rules and adds each message to the request's delivery spec.
     * @return true when there were none
     */
    public boolean validate(DeliveryRequest deliveryRequest) {
        List<Message> messages = ruleEngine.validate(deliveryRequest, RuleContext.DR_VALIDATION);
        // Each message goes onto the delivery spec before the verdict is returned, so a failing
        // request carries its reasons with it.
        messages.forEach(deliveryRequest.getDeliverySpec()::addMessage);
        return messages.isEmpty();
    }

    /**
     * @return the properties the mandatory rules report as missing or wrong
     */
    public Set<String> getMandatoryProperties(DeliveryRequest deliveryRequest) {
        // The TreeSet sorts the names and drops repeats, so several messages about one property
        // give one entry. A null property name throws NullPointerException.
        return ruleEngine.validate(deliveryRequest, RuleContext.DR_MANDATORY).stream()
                .map(Message::getPropertyName)
                .collect(Collectors.toCollection(TreeSet::new));
    }
}
