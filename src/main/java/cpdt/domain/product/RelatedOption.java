package cpdt.domain.product;

import cpdt.domain.common.OptionCode;

import java.math.BigDecimal;

/**
 * An option that comes with another once the other's amount stands to its parent value as the
 * operator says (GE: greater or equal).
 */
public class RelatedOption {
    private OptionCode optionCode;
    /**
     * Kept as the text given. Nothing here checks it, so whatever applies the operator decides
     * what happens with text other than GE.
     */
    private String operator;
    /**
     * Null until set. Compare it with compareTo, because BigDecimal.equals also weighs the scale:
     * 2.0 and 2.00 are not equal.
     */
    private BigDecimal parentValue;
    private boolean mandatory;

    public OptionCode getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(OptionCode optionCode) {
        this.optionCode = optionCode;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public BigDecimal getParentValue() {
        return parentValue;
    }

    public void setParentValue(BigDecimal parentValue) {
        this.parentValue = parentValue;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
