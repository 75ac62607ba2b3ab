package cpdt.domain.common;

/**
 * Who supplies the item: the customer, or the post as a prepaid item.
 */
public enum ItemType {
    /**
     * The example's requests are USER_SUPPLIED.
     */
    USER_SUPPLIED, CPC_PREPAID
}
