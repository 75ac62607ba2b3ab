/*
 * Keeps three parallel groups of defaults, one each for domestic, USA and international
 * destinations. Each group is a product id, a set of options and a non-delivery instruction code.
 * One extra flag concerns shipping costs in the COD amount. All references start null, so an unset
 * group has a null option set rather than an empty one. Nothing here picks a group for a
 * destination.
 */
package cpdt.domain.preference.shipping;

import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.ProductId;
import cpdt.domain.dr.Option;

import java.util.Set;

/**
 * The product, options and non-delivery instructions a customer prefers for each kind of
 * destination.
 */
public class ServicesAndOptionsDefaults {
    private ProductId domesticProductId;
    /**
     * Null until set. Because Option equality uses the code alone, a filled set holds at most one
     * option per code. The setter stores the given set object itself, so later changes to that set
     * show up here.
     */
    private Set<Option> domesticOptions;
    private NonDelivInstructionsCode domesticNonDeliveryInstructions;
    private ProductId usaProductId;
    /**
     * Same rules as domesticOptions: it may be null, it holds one option per code, and the setter
     * keeps the caller's set object.
     */
    private Set<Option> usaOptions;
    private NonDelivInstructionsCode usaNonDeliveryInstructions;
    private ProductId internationalProductId;
    /**
     * Option.copy gives a new Option with the same code and amount. If an Option is shared between
     * this set and another, a setAmount on it shows in both.
     */
    private Set<Option> internationalOptions;
    private NonDelivInstructionsCode internationalNonDeliveryInstructions;
    /**
     * Primitive, so it reads false until set. It is kept once for the whole object, not once per
     * destination group.
     */
    private boolean includeShippingCostsInCODAmount;

    public ProductId getDomesticProductId() {
        return domesticProductId;
    }

    public void setDomesticProductId(ProductId domesticProductId) {
        this.domesticProductId = domesticProductId;
    }

    public Set<Option> getDomesticOptions() {
        return domesticOptions;
    }

    public void setDomesticOptions(Set<Option> domesticOptions) {
        this.domesticOptions = domesticOptions;
    }

    public NonDelivInstructionsCode getDomesticNonDeliveryInstructions() {
        return domesticNonDeliveryInstructions;
    }

    public void setDomesticNonDeliveryInstructions(NonDelivInstructionsCode domesticNonDeliveryInstructions) {
        this.domesticNonDeliveryInstructions = domesticNonDeliveryInstructions;
    }

    public ProductId getUsaProductId() {
        return usaProductId;
    }

    public void setUsaProductId(ProductId usaProductId) {
        this.usaProductId = usaProductId;
    }

    public Set<Option> getUsaOptions() {
        return usaOptions;
    }

    public void setUsaOptions(Set<Option> usaOptions) {
        this.usaOptions = usaOptions;
    }

    public NonDelivInstructionsCode getUsaNonDeliveryInstructions() {
        return usaNonDeliveryInstructions;
    }

    public void setUsaNonDeliveryInstructions(NonDelivInstructionsCode usaNonDeliveryInstructions) {
        this.usaNonDeliveryInstructions = usaNonDeliveryInstructions;
    }

    public ProductId getInternationalProductId() {
        return internationalProductId;
    }

    public void setInternationalProductId(ProductId internationalProductId) {
        this.internationalProductId = internationalProductId;
    }

    public Set<Option> getInternationalOptions() {
        return internationalOptions;
    }

    public void setInternationalOptions(Set<Option> internationalOptions) {
        this.internationalOptions = internationalOptions;
    }

    public NonDelivInstructionsCode getInternationalNonDeliveryInstructions() {
        return internationalNonDeliveryInstructions;
    }

    public void setInternationalNonDeliveryInstructions(NonDelivInstructionsCode internationalNonDeliveryInstructions) {
        this.internationalNonDeliveryInstructions = internationalNonDeliveryInstructions;
    }

    public boolean isIncludeShippingCostsInCODAmount() {
        return includeShippingCostsInCODAmount;
    }

    public void setIncludeShippingCostsInCODAmount(boolean includeShippingCostsInCODAmount) {
        this.includeShippingCostsInCODAmount = includeShippingCostsInCODAmount;
    }
}
