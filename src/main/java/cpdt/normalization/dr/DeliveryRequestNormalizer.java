package cpdt.normalization.dr;

import cpdt.domain.dr.DeliveryRequest;

/**
 * Tidies delivery requests of the categories it knows.
 */
public interface DeliveryRequestNormalizer {
    /**
     * Decides whether this normalizer applies to the request at all.
     */
    boolean canNormalize(DeliveryRequest deliveryRequest);

    void normalize(DeliveryRequest deliveryRequest);
}
