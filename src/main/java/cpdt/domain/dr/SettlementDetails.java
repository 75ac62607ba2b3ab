/*
 * Records the settlement side of a request: three customer ids (the mailer, the customer mailed on
 * behalf of, and the payer), the payment, the contract and the mailing date. All start null and
 * are set independently, so the three customer ids may be the same or may differ.
 */
package cpdt.domain.dr;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.Payment;

import java.util.Date;

/**
 * Who mails the item, on whose behalf, who pays and how, under which contract and when.
 */
public class SettlementDetails {
    private CustomerId mailedByCustomer;
    private CustomerId mailedOnBehalfOfCustomer;
    private CustomerId paidByCustomer;
    private Payment payment;
    private ContractId contractId;
    /**
     * java.util.Date is mutable and the getter hands back the stored instance, so changing that
     * object changes this record's date.
     */
    private Date mailingDate;

    public CustomerId getMailedByCustomer() {
        return mailedByCustomer;
    }

    public void setMailedByCustomer(CustomerId mailedByCustomer) {
        this.mailedByCustomer = mailedByCustomer;
    }

    public CustomerId getMailedOnBehalfOfCustomer() {
        return mailedOnBehalfOfCustomer;
    }

    public void setMailedOnBehalfOfCustomer(CustomerId mailedOnBehalfOfCustomer) {
        this.mailedOnBehalfOfCustomer = mailedOnBehalfOfCustomer;
    }

    public CustomerId getPaidByCustomer() {
        return paidByCustomer;
    }

    public void setPaidByCustomer(CustomerId paidByCustomer) {
        this.paidByCustomer = paidByCustomer;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public ContractId getContractId() {
        return contractId;
    }

    public void setContractId(ContractId contractId) {
        this.contractId = contractId;
    }

    public Date getMailingDate() {
        return mailingDate;
    }

    public void setMailingDate(Date mailingDate) {
        this.mailingDate = mailingDate;
    }
}
