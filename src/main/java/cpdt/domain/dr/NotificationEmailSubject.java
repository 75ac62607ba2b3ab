package cpdt.domain.dr;

/**
 * What the subject of a notification email shows.
 */
public enum NotificationEmailSubject {
    /**
     * The single value shown in a notification subject. The field holding it may be null.
     */
    ORDER_ID, ITEM_REF2, TRACKING_NUM
}
