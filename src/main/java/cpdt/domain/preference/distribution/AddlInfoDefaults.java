/*
 * Holds a default second item reference and a default cost centre, both null until set. The cost
 * centre uses the same CostCentreId type as the cost centre in DeliverySpecReference.
 */
package cpdt.domain.preference.distribution;

import cpdt.domain.common.CostCentreId;

/**
 * The references a customer gives every item by default.
 */
public class AddlInfoDefaults {
    private String itemReference2;
    private CostCentreId costCenterId;

    public String getItemReference2() {
        return itemReference2;
    }

    public void setItemReference2(String itemReference2) {
        this.itemReference2 = itemReference2;
    }

    public CostCentreId getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(CostCentreId costCenterId) {
        this.costCenterId = costCenterId;
    }
}
