/*
 * Groups everything about one delivery request into separately settable parts: the outbound
 * delivery spec, an optional return spec, settlement, handling, induction and pricing, plus
 * category, status and source. Every part starts null and may stay so. The three derived getters
 * walk into settlement or the return spec and give null instead of throwing when a step on the way
 * is absent.
 */
package cpdt.domain.dr;

import cpdt.domain.common.CustomerId;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.common.SourceApp;

/**
 * A delivery request: what is sent, how it is paid and handled, and its return.
 */
public class DeliveryRequest {
    /**
     * The product category, used to pick the matching initializer from a registry and to look up
     * category-specific payment methods and contracts.
     */
    private ProductCategory category;
    private DeliveryRequestStatus status;
    private SourceApp sourceApp;
    /**
     * The outbound spec; none of the derived getters touch it, so callers reading through it must
     * check for null themselves.
     */
    private DeliverySpecification deliverySpec;
    /**
     * Null when the request has no return; the two return getters below then give null.
     */
    private DeliverySpecification returnSpec;
    private SettlementDetails settlementDetails;
    private HandlingPreferences handlingPreferences;
    private InductionSpecification inductionSpec;
    private PricingResult pricingResult;
    /**
     * A primitive, so it reads false until set rather than null.
     */
    private boolean continuousInboundFreight;

    public ProductCategory getCategory() {
        return category;
    }

    public void setCategory(ProductCategory category) {
        this.category = category;
    }

    public DeliveryRequestStatus getStatus() {
        return status;
    }

    public void setStatus(DeliveryRequestStatus status) {
        this.status = status;
    }

    public SourceApp getSourceApp() {
        return sourceApp;
    }

    public void setSourceApp(SourceApp sourceApp) {
        this.sourceApp = sourceApp;
    }

    public DeliverySpecification getDeliverySpec() {
        return deliverySpec;
    }

    public void setDeliverySpec(DeliverySpecification deliverySpec) {
        this.deliverySpec = deliverySpec;
    }

    public DeliverySpecification getReturnSpec() {
        return returnSpec;
    }

    public void setReturnSpec(DeliverySpecification returnSpec) {
        this.returnSpec = returnSpec;
    }

    public SettlementDetails getSettlementDetails() {
        return settlementDetails;
    }

    public void setSettlementDetails(SettlementDetails settlementDetails) {
        this.settlementDetails = settlementDetails;
    }

    public HandlingPreferences getHandlingPreferences() {
        return handlingPreferences;
    }

    public void setHandlingPreferences(HandlingPreferences handlingPreferences) {
        this.handlingPreferences = handlingPreferences;
    }

    public InductionSpecification getInductionSpec() {
        return inductionSpec;
    }

    public void setInductionSpec(InductionSpecification inductionSpec) {
        this.inductionSpec = inductionSpec;
    }

    public PricingResult getPricingResult() {
        return pricingResult;
    }

    public void setPricingResult(PricingResult pricingResult) {
        this.pricingResult = pricingResult;
    }

    public boolean isContinuousInboundFreight() {
        return continuousInboundFreight;
    }

    public void setContinuousInboundFreight(boolean continuousInboundFreight) {
        this.continuousInboundFreight = continuousInboundFreight;
    }

    /**
     * @return the mailed-by customer of the settlement details, or null when they are missing
     */
    public CustomerId getMailedByCustomerId() {
        return (settlementDetails == null) ? null : settlementDetails.getMailedByCustomer();
    }

    /**
     * @return the product id of the return spec, or null when there is none
     */
    public ProductId getReturnProductId() {
        return (returnSpec == null) ? null : returnSpec.getProductId();
    }

    /**
     * @return the recipient of the return spec's destination, or null when a part on the way is
     *         missing
     */
    public MailingAddress getReturnAddress() {
        // Checks the return spec, then its destination. A destination present but lacking a
        // recipient also yields null, so a null result alone does not tell which part is missing.
        Destination destination = (returnSpec == null) ? null : returnSpec.getDestination();
        return (destination == null) ? null : destination.getRecipient();
    }
}
