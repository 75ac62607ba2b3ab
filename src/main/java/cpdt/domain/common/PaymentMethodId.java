package cpdt.domain.common;

/**
 * How a delivery request is paid.
 */
public enum PaymentMethodId {
    /**
     * The example pays by ACCOUNT, the only method its customer allows.
     */
    ACCOUNT, CREDITCARD, THIRDPARTYACCT
}
