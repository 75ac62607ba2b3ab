/*
 * Holds a customer's return label defaults: whether to print one, where its address comes from, a
 * return address, the product used and two email addresses. The flag starts false, and every other
 * field is null until set.
 */
package cpdt.domain.preference.shipping;

import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.ProductId;
import cpdt.domain.preference.AddressIdentifier;

/**
 * Whether a return label is printed, the product it uses, where it returns to and who is told.
 */
public class ReturnLabelDefaults {
    private boolean printReturnLabel;
    /**
     * Site or UseFromAddress, and null until set. The returnAddress field is kept alongside it
     * whatever value this holds.
     */
    private AddressIdentifier addressIdentifier;
    private MailingAddress returnAddress;
    private ProductId returnService;
    /**
     * Two plain strings, each set on its own, so either may stay null.
     */
    private String email1;
    private String email2;

    public boolean isPrintReturnLabel() {
        return printReturnLabel;
    }

    public void setPrintReturnLabel(boolean printReturnLabel) {
        this.printReturnLabel = printReturnLabel;
    }

    public AddressIdentifier getAddressIdentifier() {
        return addressIdentifier;
    }

    public void setAddressIdentifier(AddressIdentifier addressIdentifier) {
        this.addressIdentifier = addressIdentifier;
    }

    public MailingAddress getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(MailingAddress returnAddress) {
        this.returnAddress = returnAddress;
    }

    public ProductId getReturnService() {
        return returnService;
    }

    public void setReturnService(ProductId returnService) {
        this.returnService = returnService;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }
}
