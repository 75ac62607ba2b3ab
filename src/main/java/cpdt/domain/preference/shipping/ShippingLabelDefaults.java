/*
 * Holds a customer's shipping-label defaults as a plain mutable bean: the address identifier the
 * sender address is taken from, and three flags that choose what the label prints.
 * ShippingPreference creates one instance and hands it out through getShippingLabel, so callers
 * change it in place with these setters.
 */
package cpdt.domain.preference.shipping;

import cpdt.domain.preference.AddressIdentifier;

/**
 * Where the sender address comes from and what the shipping label shows.
 */
public class ShippingLabelDefaults {
    /**
     * Null until set; nothing here checks it.
     */
    private AddressIdentifier addressIdentifier;
    /**
     * Each flag is false until its setter is called, because a boolean field starts false.
     */
    private boolean printInsuredValueOnlabel;
    private boolean printPostageRateOnlabel;
    private boolean printPackagingInstructionsOnlabel;

    public AddressIdentifier getAddressIdentifier() {
        return addressIdentifier;
    }

    public void setAddressIdentifier(AddressIdentifier addressIdentifier) {
        this.addressIdentifier = addressIdentifier;
    }

    public boolean isPrintInsuredValueOnlabel() {
        return printInsuredValueOnlabel;
    }

    public void setPrintInsuredValueOnlabel(boolean printInsuredValueOnlabel) {
        this.printInsuredValueOnlabel = printInsuredValueOnlabel;
    }

    public boolean isPrintPostageRateOnlabel() {
        return printPostageRateOnlabel;
    }

    public void setPrintPostageRateOnlabel(boolean printPostageRateOnlabel) {
        this.printPostageRateOnlabel = printPostageRateOnlabel;
    }

    public boolean isPrintPackagingInstructionsOnlabel() {
        return printPackagingInstructionsOnlabel;
    }

    public void setPrintPackagingInstructionsOnlabel(boolean printPackagingInstructionsOnlabel) {
        this.printPackagingInstructionsOnlabel = printPackagingInstructionsOnlabel;
    }
}
