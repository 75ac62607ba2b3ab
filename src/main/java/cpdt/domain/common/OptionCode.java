package cpdt.domain.common;

/**
 * A short option code, such as COD or COV.
 */
public final class OptionCode extends AbstractCode {
    /**
     * Equality is by code, so two COD options built apart are equal.
     */
    public OptionCode(String code) {
        super(code);
    }
}
