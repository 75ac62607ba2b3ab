package cpdt.stubs;

import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.Message;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.validation.DRAddressValidator;
import cpdt.rule.engine.RuleContext;
import cpdt.rule.util.ApplicationMessages;

import java.util.List;

import static cpdt.rule.util.RuleUtils.addMessage;
import static org.apache.commons.lang3.StringUtils.isBlank;

/**
 * Stand-in for the address-check server: it reports M7131 for each of address line 1, city and
 * country that a given address lacks, and checks nothing else.
 */
public class StubAddressValidator implements DRAddressValidator {
    @Override
    public void validate(MailingAddress address, DeliveryRequest deliveryRequest, RuleContext ruleContext,
                         String propertyPrefix, List<Message> messages) {
        if (address == null) {
            return;
        }
        if (isBlank(address.getAddress1())) {
            addMessage(ApplicationMessages.M7131, propertyPrefix + ".address1", messages);
        }
        if (isBlank(address.getCity())) {
            addMessage(ApplicationMessages.M7131, propertyPrefix + ".city", messages);
        }
        if (address.getCountry() == null) {
            addMessage(ApplicationMessages.M7131, propertyPrefix + ".country", messages);
        }
    }
}
