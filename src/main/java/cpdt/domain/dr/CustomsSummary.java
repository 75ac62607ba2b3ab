/*
 * Carries declaration-wide settings such as currency, export reason and duty terms, together with
 * an ordered list of lines. The list is created once and never replaced, so lines are added
 * through getCustomsDetailList. getTotalDeclaredValue recomputes the total from those lines on
 * every call.
 */
package cpdt.domain.dr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The customs declaration of an item sent outside Canada.
 */
public class CustomsSummary {
    private String currency;
    private BigDecimal cadConversionRate;
    private String reasonForExportCode;
    private String reasonForExport;
    private String additionalInformation;
    /**
     * Boolean wrappers, so null means not chosen and stays distinct from false.
     */
    private Boolean useMaxCoverage;
    private Boolean dutiesPaidBySender;
    private BigDecimal amountDutiesPrepaid;
    private final List<CustomsDetail> customsDetailList = new ArrayList<>();

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getCadConversionRate() {
        return cadConversionRate;
    }

    public void setCadConversionRate(BigDecimal cadConversionRate) {
        this.cadConversionRate = cadConversionRate;
    }

    public String getReasonForExportCode() {
        return reasonForExportCode;
    }

    public void setReasonForExportCode(String reasonForExportCode) {
        this.reasonForExportCode = reasonForExportCode;
    }

    public String getReasonForExport() {
        return reasonForExport;
    }

    public void setReasonForExport(String reasonForExport) {
        this.reasonForExport = reasonForExport;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public Boolean getUseMaxCoverage() {
        return useMaxCoverage;
    }

    public void setUseMaxCoverage(Boolean useMaxCoverage) {
        this.useMaxCoverage = useMaxCoverage;
    }

    public Boolean getDutiesPaidBySender() {
        return dutiesPaidBySender;
    }

    public void setDutiesPaidBySender(Boolean dutiesPaidBySender) {
        this.dutiesPaidBySender = dutiesPaidBySender;
    }

    public BigDecimal getAmountDutiesPrepaid() {
        return amountDutiesPrepaid;
    }

    public void setAmountDutiesPrepaid(BigDecimal amountDutiesPrepaid) {
        this.amountDutiesPrepaid = amountDutiesPrepaid;
    }

    public List<CustomsDetail> getCustomsDetailList() {
        return customsDetailList;
    }

    /**
     * @return the sum of quantity times customs value over the lines that have a value
     */
    public BigDecimal getTotalDeclaredValue() {
        // Each line adds quantity times per-unit value: lines of 2 × 80 and 3 × 10 give 190. A
        // line whose value is null adds nothing, and an empty list gives zero. A line without a
        // specification throws NullPointerException in the filter.
        return customsDetailList.stream()
                .filter(detail -> detail.getSpecification().getCustomsValue() != null)
                .map(detail -> detail.getSpecification().getCustomsValue().multiply(BigDecimal.valueOf(detail.getQuantity())))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
