/*
 * Holds a customer's default payment method, paying customer, contract and deposit outlet as ids,
 * plus two flags. The ids are null until set, and both flags start false.
 */
package cpdt.domain.preference.distribution;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.OutletId;
import cpdt.domain.common.PaymentMethodId;

/**
 * How a customer pays by default, under which contract and where items are deposited.
 */
public class BillingInfoDefaults {
    /**
     * Each id field has its own type, so a contract id cannot be stored where a customer id is
     * expected.
     */
    private PaymentMethodId methodOfPayment;
    private CustomerId paidByCustomerNumber;
    private ContractId contractNumber;
    /**
     * A bare outlet id. RetailOutletSource.getOutlet can resolve it to an outlet and returns null
     * when the id is unknown.
     */
    private OutletId outlet;
    /**
     * Primitive, so it reads false both when unset and when no pickup was chosen.
     */
    private boolean pickup;
    private boolean defaultCIFSelected;

    public PaymentMethodId getMethodOfPayment() {
        return methodOfPayment;
    }

    public void setMethodOfPayment(PaymentMethodId methodOfPayment) {
        this.methodOfPayment = methodOfPayment;
    }

    public CustomerId getPaidByCustomerNumber() {
        return paidByCustomerNumber;
    }

    public void setPaidByCustomerNumber(CustomerId paidByCustomerNumber) {
        this.paidByCustomerNumber = paidByCustomerNumber;
    }

    public ContractId getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(ContractId contractNumber) {
        this.contractNumber = contractNumber;
    }

    public OutletId getOutlet() {
        return outlet;
    }

    public void setOutlet(OutletId outlet) {
        this.outlet = outlet;
    }

    public boolean isPickup() {
        return pickup;
    }

    public void setPickup(boolean pickup) {
        this.pickup = pickup;
    }

    public boolean isDefaultCIFSelected() {
        return defaultCIFSelected;
    }

    public void setDefaultCIFSelected(boolean defaultCIFSelected) {
        this.defaultCIFSelected = defaultCIFSelected;
    }
}
