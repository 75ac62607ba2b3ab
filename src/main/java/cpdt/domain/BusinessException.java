package cpdt.domain;

/**
 * A failure a reference-data source reports about the request it was asked about; the message
 * names the fault, such as "PSIDInv" for an unknown product.
 */
public class BusinessException extends RuntimeException {
    /**
     * Unchecked, so sources may throw it without declaring it.
     */
    public BusinessException(String message) {
        super(message);
    }
}
