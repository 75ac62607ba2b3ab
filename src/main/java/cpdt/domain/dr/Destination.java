/*
 * Names where an item goes: a recipient address given at construction, and an optional post office
 * id and address for delivery to a post office. The two post office fields start null and are set
 * separately, so one may be present without the other.
 */
package cpdt.domain.dr;

import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.OutletId;

/**
 * Where an item goes: its recipient, or the post office it is delivered to.
 */
public class Destination {
    private MailingAddress recipient;
    private OutletId deliverToPostOfficeId;
    private MailingAddress deliverToPostOfficeAddress;

    /**
     * The recipient can be replaced later through setRecipient.
     */
    public Destination(MailingAddress recipient) {
        this.recipient = recipient;
    }

    public MailingAddress getRecipient() {
        return recipient;
    }

    public void setRecipient(MailingAddress recipient) {
        this.recipient = recipient;
    }

    public OutletId getDeliverToPostOfficeId() {
        return deliverToPostOfficeId;
    }

    public void setDeliverToPostOfficeId(OutletId deliverToPostOfficeId) {
        this.deliverToPostOfficeId = deliverToPostOfficeId;
    }

    public MailingAddress getDeliverToPostOfficeAddress() {
        return deliverToPostOfficeAddress;
    }

    public void setDeliverToPostOfficeAddress(MailingAddress deliverToPostOfficeAddress) {
        this.deliverToPostOfficeAddress = deliverToPostOfficeAddress;
    }
}
