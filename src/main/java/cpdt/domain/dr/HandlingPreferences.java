/*
 * Holds ten independent yes/no choices about a request: which references must be present, what the
 * printed output includes and which labels are wanted. Every flag is a primitive boolean, so a
 * fresh instance reads false for all of them, and an unset flag cannot be told apart from one set
 * to false. This class enforces no rule between the flags.
 */
package cpdt.domain.dr;

/**
 * What the customer asks for in handling and printing a request.
 */
public class HandlingPreferences {
    /**
     * This flag and the next two share their names with the three fields of ValidationDefaults.
     */
    private boolean additionalAddressRequired;
    private boolean costCenterRequired;
    private boolean orderIdRef1Required;
    private boolean includeShippingCost;
    private boolean insuredValueIncluded;
    /**
     * Postage rate, insured value and shipping cost are three separate flags, so setting one
     * leaves the others unchanged.
     */
    private boolean postageRateIncluded;
    /**
     * Label instructions and packaging instructions are likewise two separate flags.
     */
    private boolean labelInstructionIncluded;
    private boolean packagingInstructionsIncluded;
    /**
     * Return and shipping labels are requested separately, so both, either or neither may be true.
     */
    private boolean returnLabelRequested;
    private boolean shippingLabelRequested;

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

    public boolean isIncludeShippingCost() {
        return includeShippingCost;
    }

    public void setIncludeShippingCost(boolean includeShippingCost) {
        this.includeShippingCost = includeShippingCost;
    }

    public boolean isInsuredValueIncluded() {
        return insuredValueIncluded;
    }

    public void setInsuredValueIncluded(boolean insuredValueIncluded) {
        this.insuredValueIncluded = insuredValueIncluded;
    }

    public boolean isPostageRateIncluded() {
        return postageRateIncluded;
    }

    public void setPostageRateIncluded(boolean postageRateIncluded) {
        this.postageRateIncluded = postageRateIncluded;
    }

    public boolean isLabelInstructionIncluded() {
        return labelInstructionIncluded;
    }

    public void setLabelInstructionIncluded(boolean labelInstructionIncluded) {
        this.labelInstructionIncluded = labelInstructionIncluded;
    }

    public boolean isPackagingInstructionsIncluded() {
        return packagingInstructionsIncluded;
    }

    public void setPackagingInstructionsIncluded(boolean packagingInstructionsIncluded) {
        this.packagingInstructionsIncluded = packagingInstructionsIncluded;
    }

    public boolean isReturnLabelRequested() {
        return returnLabelRequested;
    }

    public void setReturnLabelRequested(boolean returnLabelRequested) {
        this.returnLabelRequested = returnLabelRequested;
    }

    public boolean isShippingLabelRequested() {
        return shippingLabelRequested;
    }

    public void setShippingLabelRequested(boolean shippingLabelRequested) {
        this.shippingLabelRequested = shippingLabelRequested;
    }
}
