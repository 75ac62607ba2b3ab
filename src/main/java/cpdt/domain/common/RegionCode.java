package cpdt.domain.common;

/**
 * A province or state code.
 */
public final class RegionCode extends AbstractCode {
    /**
     * Equal only to another RegionCode with the same code.
     */
    public RegionCode(String code) {
        super(code);
    }
}
