package cpdt.domain.preference;

import cpdt.domain.common.MailingAddress;

/**
 * How to reach a customer or a site.
 */
public class ContactInfo {
    /**
     * Null until set, even though SiteAddress and CustomerAddress create this holder eagerly.
     */
    private MailingAddress mailingAddress;

    public MailingAddress getMailingAddress() {
        return mailingAddress;
    }

    public void setMailingAddress(MailingAddress mailingAddress) {
        this.mailingAddress = mailingAddress;
    }
}
