package cpdt.domain.validation;

import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.Message;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.rule.engine.RuleContext;

import java.util.List;

/**
 * Checks an address of a delivery request; the caller hands it in.
 */
public interface DRAddressValidator {
    /**
     * Adds a message for each fault of the address to the list, under propertyPrefix.
     */
    void validate(MailingAddress address, DeliveryRequest deliveryRequest, RuleContext ruleContext,
                  String propertyPrefix, List<Message> messages);
}
