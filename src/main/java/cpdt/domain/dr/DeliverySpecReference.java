/*
 * Holds the item id, two customer references and a cost centre for one item, each null until its
 * setter runs. DeliverySpecification creates one of these when it is built, so its reference
 * object exists even before any value is filled in.
 */
package cpdt.domain.dr;

import cpdt.domain.common.CostCentreId;

/**
 * The references the customer gives an item.
 */
public class DeliverySpecReference {
    private String itemId;
    private String customerRef1;
    private String customerRef2;
    private CostCentreId costCentre;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCustomerRef1() {
        return customerRef1;
    }

    public void setCustomerRef1(String customerRef1) {
        this.customerRef1 = customerRef1;
    }

    public String getCustomerRef2() {
        return customerRef2;
    }

    public void setCustomerRef2(String customerRef2) {
        this.customerRef2 = customerRef2;
    }

    public CostCentreId getCostCentre() {
        return costCentre;
    }

    public void setCostCentre(CostCentreId costCentre) {
        this.costCentre = costCentre;
    }
}
