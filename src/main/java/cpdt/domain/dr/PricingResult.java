/*
 * Holds the amount due for a request, which stays null until setDueAmount assigns it.
 */
package cpdt.domain.dr;

import java.math.BigDecimal;

/**
 * The price of a request.
 */
public class PricingResult {
    private BigDecimal dueAmount;

    public BigDecimal getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(BigDecimal dueAmount) {
        this.dueAmount = dueAmount;
    }
}
