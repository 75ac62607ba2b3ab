/*
 * Pairs a quantity with one content specification; its per-unit weight is read through that
 * specification.
 */
package cpdt.domain.dr;

import java.math.BigDecimal;

/**
 * One line of a customs declaration: how many of what.
 */
public class CustomsDetail {
    private int quantity;
    private ContentSpecification specification;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ContentSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(ContentSpecification specification) {
        this.specification = specification;
    }

    /**
     * Throws NullPointerException when no specification is set, and ignores quantity, so callers
     * multiply by it themselves.
     */
    public BigDecimal getUnitWeight() {
        return specification.getUnitWeight();
    }
}
