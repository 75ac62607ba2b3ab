package cpdt.domain.dr;

/**
 * The status of a delivery request.
 */
public enum DeliveryRequestStatus {
    /**
     * A request is always in one of these two states. Adding a constant means every switch over
     * this enum must handle it.
     */
    PRINTED, UNRECONCILABLE
}
