package cpdt.domain.common;

import java.util.Objects;

/**
 * Base of the small immutable types that wrap one code: two of them are equal when they are of
 * the same class and hold the same code, and each shows as its code.
 */
public abstract class AbstractCode {
    private final String code;

    protected AbstractCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object other) {
        // Comparing classes keeps a ContractId and a CustomerId with the same code unequal; two
        // null codes count as equal.
        return other != null && other.getClass() == getClass() && Objects.equals(code, ((AbstractCode) other).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        // Null when the code is null.
        return code;
    }
}
