package cpdt.domain.common;

import java.math.BigDecimal;

/**
 * A packaging container: its unit of measure (I for inches and pounds, else centimetres and
 * kilograms), its size and its weight.
 */
public class Container {
    /**
     * Every field stays null until set; nothing here converts units or checks them.
     */
    private String unitOfMeasure;
    private BigDecimal length;
    private BigDecimal width;
    private BigDecimal height;
    /**
     * In the container's own unit, pounds or kilograms, not the grams used for item weights.
     */
    private BigDecimal weight;

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public BigDecimal getLength() {
        return length;
    }

    public void setLength(BigDecimal length) {
        this.length = length;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public BigDecimal getHeight() {
        return height;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }
}
