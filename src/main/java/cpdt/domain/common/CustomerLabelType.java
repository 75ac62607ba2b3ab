package cpdt.domain.common;

/**
 * How much of the label the customer prints.
 */
public enum CustomerLabelType {
    /**
     * The example's requests use NO_LABEL.
     */
    NO_LABEL, ADDRESS_ONLY, FULL_LABEL_292
}
