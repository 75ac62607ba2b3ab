package cpdt.domain.product;

/**
 * Looks articles up by SKU; the caller hands it in.
 */
public interface DistArticleDetailSource {
    /**
     * This interface fixes no result for an unknown SKU, so callers should allow for null.
     */
    DistArticleDetail getDistArticleDetail(String sku);
}
