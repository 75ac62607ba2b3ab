package cpdt.domain.dr;

import cpdt.domain.common.OptionCode;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * An option chosen for an item, with its amount where it takes one. Options are equal by code alone.
 */
public class Option {
    private final OptionCode code;
    /**
     * Amount is not part of equals or hashCode, so changing it while the option sits in a set is
     * harmless.
     */
    private BigDecimal amount;

    public Option(OptionCode code) {
        this(code, null);
    }

    public Option(OptionCode code, BigDecimal amount) {
        this.code = code;
        this.amount = amount;
    }

    public OptionCode getCode() {
        return code;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }


    /**
     * The copy shares the BigDecimal, which is immutable. Setting the copy's amount leaves this
     * option unchanged.
     */
    public Option copy() {
        return new Option(code, amount);
    }

    @Override
    public boolean equals(Object other) {
        // The amount is ignored, so two options with the same code are equal. Two null codes count
        // as equal.
        return other instanceof Option && Objects.equals(code, ((Option) other).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
