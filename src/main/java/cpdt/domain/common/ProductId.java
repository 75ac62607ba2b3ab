package cpdt.domain.common;

/**
 * A product id: a dotted code such as DOM.XP or USA.TP.LVM.
 */
public final class ProductId extends AbstractCode {
    private ProductId(String code) {
        super(code);
    }

    /**
     * Two calls with DOM.EP give equal but distinct objects, so compare with equals.
     */
    public static ProductId getInstance(String code) {
        return new ProductId(code);
    }
}
