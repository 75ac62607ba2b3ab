/*
 * Holds a customer's default customs wording, currency, export reason, conversion rate and
 * coverage flag. All the strings and the rate start null, and the flag starts false.
 */
package cpdt.domain.preference.shipping;

import java.math.BigDecimal;

/**
 * The customs values a customer declares by default.
 */
public class CustomsValuesDefaults {
    private String additionalInfo;
    /**
     * A plain string; this class applies no check on its form.
     */
    private String currency;
    private String exportReason;
    /**
     * Stored apart from exportReason, and this class does not tie the two together.
     */
    private String otherExportReason;
    /**
     * BigDecimal, so the rate keeps its exact decimal digits rather than a binary approximation.
     */
    private BigDecimal cadConversionRate;
    private boolean useMaxCoverage;

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExportReason() {
        return exportReason;
    }

    public void setExportReason(String exportReason) {
        this.exportReason = exportReason;
    }

    public String getOtherExportReason() {
        return otherExportReason;
    }

    public void setOtherExportReason(String otherExportReason) {
        this.otherExportReason = otherExportReason;
    }

    public BigDecimal getCadConversionRate() {
        return cadConversionRate;
    }

    public void setCadConversionRate(BigDecimal cadConversionRate) {
        this.cadConversionRate = cadConversionRate;
    }

    public boolean isUseMaxCoverage() {
        return useMaxCoverage;
    }

    public void setUseMaxCoverage(boolean useMaxCoverage) {
        this.useMaxCoverage = useMaxCoverage;
    }
}
