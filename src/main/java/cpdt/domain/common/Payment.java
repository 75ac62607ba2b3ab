package cpdt.domain.common;

/**
 * How a request is paid, with the meter used where there is one.
 */
public class Payment {
    /**
     * The method is fixed at construction. Only the meter info can change, and it stays null until
     * set.
     */
    private final PaymentMethodId method;
    private String meterInfo;

    public Payment(PaymentMethodId method) {
        this.method = method;
    }

    public PaymentMethodId getMethod() {
        return method;
    }

    public String getMeterInfo() {
        return meterInfo;
    }

    public void setMeterInfo(String meterInfo) {
        this.meterInfo = meterInfo;
    }
}
