package cpdt.domain.common;

/**
 * A product category code, such as SHP for shipping.
 */
public final class ProductCategory extends AbstractCode {
    private ProductCategory(String code) {
        super(code);
    }

    /**
     * Returns a new object on every call, so compare with equals, never ==.
     */
    public static ProductCategory getInstance(String code) {
        return new ProductCategory(code);
    }
}
