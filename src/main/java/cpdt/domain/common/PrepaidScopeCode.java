package cpdt.domain.common;

/**
 * The scope in which a prepaid product may be used.
 */
public final class PrepaidScopeCode extends AbstractCode {
    /**
     * Equal only to another PrepaidScopeCode with the same code.
     */
    public PrepaidScopeCode(String code) {
        super(code);
    }
}
