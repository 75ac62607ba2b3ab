/*
 * Holds the size and weight limits of one product as nullable BigDecimal values, plus the unit
 * that weights are shown in. ProductDetails creates one instance per product and has no setter for
 * it, so a loader fills it through these setters. Nothing here compares values: code that checks
 * an item against the limits reads them through the getters and must handle any limit left null.
 */
package cpdt.domain.product;

import cpdt.domain.common.WeightUnitOfMeasure;

import java.math.BigDecimal;

/**
 * The limits of a product: sizes in centimetres, weights in grams and the unit weights are shown in.
 */
public class Limitations {
    /**
     * Null until set, like every limit here; unlike the sizes and weights, this limit has no
     * stated unit.
     */
    private BigDecimal maxCoverage;
    /**
     * A limit on a sum of dimensions; the code that reads it decides which dimensions are added.
     */
    private BigDecimal maxDimensionsSum;
    private BigDecimal maxGirth;
    private BigDecimal maxLength;
    private BigDecimal maxWidth;
    private BigDecimal maxHeight;
    /**
     * The minimums pair with the maximums above; nothing here keeps a minimum at or below its
     * maximum.
     */
    private BigDecimal minLength;
    private BigDecimal minWidth;
    private BigDecimal minHeight;
    /**
     * Stored in grams even when weightUnitOfMeasure names another unit, so convert only for
     * display.
     */
    private BigDecimal maxWeight;
    private BigDecimal minWeight;
    private WeightUnitOfMeasure weightUnitOfMeasure;

    public BigDecimal getMaxCoverage() {
        return maxCoverage;
    }

    public void setMaxCoverage(BigDecimal maxCoverage) {
        this.maxCoverage = maxCoverage;
    }

    public BigDecimal getMaxDimensionsSum() {
        return maxDimensionsSum;
    }

    public void setMaxDimensionsSum(BigDecimal maxDimensionsSum) {
        this.maxDimensionsSum = maxDimensionsSum;
    }

    public BigDecimal getMaxGirth() {
        return maxGirth;
    }

    public void setMaxGirth(BigDecimal maxGirth) {
        this.maxGirth = maxGirth;
    }

    public BigDecimal getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(BigDecimal maxLength) {
        this.maxLength = maxLength;
    }

    public BigDecimal getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(BigDecimal maxWidth) {
        this.maxWidth = maxWidth;
    }

    public BigDecimal getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(BigDecimal maxHeight) {
        this.maxHeight = maxHeight;
    }

    public BigDecimal getMinLength() {
        return minLength;
    }

    public void setMinLength(BigDecimal minLength) {
        this.minLength = minLength;
    }

    public BigDecimal getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(BigDecimal minWidth) {
        this.minWidth = minWidth;
    }

    public BigDecimal getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(BigDecimal minHeight) {
        this.minHeight = minHeight;
    }

    public BigDecimal getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(BigDecimal maxWeight) {
        this.maxWeight = maxWeight;
    }

    public BigDecimal getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(BigDecimal minWeight) {
        this.minWeight = minWeight;
    }

    public WeightUnitOfMeasure getWeightUnitOfMeasure() {
        return weightUnitOfMeasure;
    }

    public void setWeightUnitOfMeasure(WeightUnitOfMeasure weightUnitOfMeasure) {
        this.weightUnitOfMeasure = weightUnitOfMeasure;
    }
}
