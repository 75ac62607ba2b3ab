package cpdt.domain.common;

/**
 * What to do with an item that can't be delivered.
 */
public enum NonDelivInstructionsCode {
    /**
     * The example's international default is RETURN_AT_SENDERS_EXPENSE.
     */
    RETURN_TO_SENDER, RETURN_AT_SENDERS_EXPENSE, ABANDON
}
