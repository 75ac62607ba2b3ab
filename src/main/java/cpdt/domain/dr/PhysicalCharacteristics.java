/*
 * Holds an item's four measures as BigDecimal values, any of which may be null, and four handling
 * flags that start false. The constructor sets only the measures. getGirth derives a figure from
 * width and height and leaves length and weight out.
 */
package cpdt.domain.dr;

import java.math.BigDecimal;

/**
 * The size of an item in centimetres and its weight in grams, with its handling flags.
 */
public class PhysicalCharacteristics {
    private BigDecimal length;
    private BigDecimal width;
    private BigDecimal height;
    private BigDecimal weight;
    private boolean oversized;
    private boolean mailingTube;
    private boolean unpackaged;
    private boolean document;

    /**
     * Any argument may be null. ItemSpecification builds its default with all four set to null.
     */
    public PhysicalCharacteristics(BigDecimal length, BigDecimal width, BigDecimal height, BigDecimal weight) {
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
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

    public boolean isOversized() {
        return oversized;
    }

    public void setOversized(boolean oversized) {
        this.oversized = oversized;
    }

    public boolean isMailingTube() {
        return mailingTube;
    }

    public void setMailingTube(boolean mailingTube) {
        this.mailingTube = mailingTube;
    }

    public boolean isUnpackaged() {
        return unpackaged;
    }

    public void setUnpackaged(boolean unpackaged) {
        this.unpackaged = unpackaged;
    }

    public boolean isDocument() {
        return document;
    }

    public void setDocument(boolean document) {
        this.document = document;
    }


    /**
     * @return twice the sum of width and height, or null when either is missing
     */
    public BigDecimal getGirth() {
        // Adds width and height, then doubles the sum. For example, width 20.5 and height 10 give
        // 30.5, and 30.5 times 2 is 61.0. The result keeps the larger scale of the two inputs,
        // because the factor 2 has scale zero. A null width or height yields null instead of an
        // exception.
        return (width == null || height == null) ? null : width.add(height).multiply(BigDecimal.valueOf(2));
    }
}
