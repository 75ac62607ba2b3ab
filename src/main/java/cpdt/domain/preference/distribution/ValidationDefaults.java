/*
 * Holds three flags naming the references a request must carry. Each starts false, so a fresh
 * instance requires none of them.
 */
package cpdt.domain.preference.distribution;

/**
 * Which references a customer requires on every request.
 */
public class ValidationDefaults {
    /**
     * The three flags share their names with the first three in HandlingPreferences, and nothing
     * here ties one flag to another.
     */
    private boolean additionalAddressRequired;
    private boolean costCenterRequired;
    private boolean orderIdRef1Required;

    public boolean isAdditionalAddressRequired() {
        return additionalAddressRequired;
    }

    public void setAdditionalAddressRequired(boolean additionalAddressRequired) {
        this.additionalAddressRequired = additionalAddressRequired;
    }

    public boolean isCostCenterRequired() {
        return costCenterRequired;
    }

    public void setCostCenterRequired(boolean costCenterRequired) {
        this.costCenterRequired = costCenterRequired;
    }

    public boolean isOrderIdRef1Required() {
        return orderIdRef1Required;
    }

    public void setOrderIdRef1Required(boolean orderIdRef1Required) {
        this.orderIdRef1Required = orderIdRef1Required;
    }
}
