package cpdt.domain.common;

/**
 * A retail outlet id.
 */
public final class OutletId extends AbstractCode {
    /**
     * Equal only to another OutletId with the same code.
     */
    public OutletId(String code) {
        super(code);
    }
}
