package cpdt.domain.product;

/**
 * An article the post sells, by its SKU.
 */
public class DistArticleDetail {
    /**
     * Null until set.
     */
    private PrepaidQualifier prepaidQualifier;

    public PrepaidQualifier getPrepaidQualifier() {
        return prepaidQualifier;
    }

    public void setPrepaidQualifier(PrepaidQualifier prepaidQualifier) {
        this.prepaidQualifier = prepaidQualifier;
    }
}
