/*
 * Wraps a customer number; equality compares class and code only.
 */
package cpdt.domain.common;

/**
 * A customer number.
 */
public final class CustomerId extends AbstractCode {
    public CustomerId(String code) {
        super(code);
    }
}
