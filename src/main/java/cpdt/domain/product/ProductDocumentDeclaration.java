package cpdt.domain.product;

/**
 * Whether a product carries documents only.
 */
public enum ProductDocumentDeclaration {
    /**
     * The sole value. ProductDetails keeps null when no declaration was set.
     */
    DOCONLY
}
