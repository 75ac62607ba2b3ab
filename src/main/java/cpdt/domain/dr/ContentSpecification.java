/*
 * Holds the goods of one customs line described for a single unit: what they are, their tariff
 * code, where they come from, and one unit's value and weight. CustomsDetail supplies the count
 * that multiplies these figures.
 */
package cpdt.domain.dr;

import cpdt.domain.common.CountryCode;

import java.math.BigDecimal;

/**
 * What one customs line holds; the value and the weight are per unit.
 */
public class ContentSpecification {
    private String description;
    private String hsTarifCode;
    private CountryCode countryOfOrigin;
    private String provinceOfOrigin;
    /**
     * May be null; CustomsSummary then leaves the whole line out of its declared total instead of
     * failing.
     */
    private BigDecimal customsValue;
    /**
     * Read by CustomsDetail.getUnitWeight, which returns it unmultiplied by the line's quantity.
     */
    private BigDecimal unitWeight;
    private String customsUnitOfMeasure;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHsTarifCode() {
        return hsTarifCode;
    }

    public void setHsTarifCode(String hsTarifCode) {
        this.hsTarifCode = hsTarifCode;
    }

    public CountryCode getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(CountryCode countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

    public String getProvinceOfOrigin() {
        return provinceOfOrigin;
    }

    public void setProvinceOfOrigin(String provinceOfOrigin) {
        this.provinceOfOrigin = provinceOfOrigin;
    }

    public BigDecimal getCustomsValue() {
        return customsValue;
    }

    public void setCustomsValue(BigDecimal customsValue) {
        this.customsValue = customsValue;
    }

    public BigDecimal getUnitWeight() {
        return unitWeight;
    }

    public void setUnitWeight(BigDecimal unitWeight) {
        this.unitWeight = unitWeight;
    }

    public String getCustomsUnitOfMeasure() {
        return customsUnitOfMeasure;
    }

    public void setCustomsUnitOfMeasure(String customsUnitOfMeasure) {
        this.customsUnitOfMeasure = customsUnitOfMeasure;
    }
}
