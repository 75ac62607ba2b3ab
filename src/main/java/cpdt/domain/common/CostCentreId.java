package cpdt.domain.common;

/**
 * A cost centre id.
 */
public final class CostCentreId extends AbstractCode {
    /**
     * Case matters: codes differing only in case are not equal.
     */
    public CostCentreId(String code) {
        super(code);
    }
}
