/*
 * Describes one option a product offers: its code, whether it must be chosen, and its related
 * options. The related list is final and starts empty, so callers fill it through
 * getRelatedOptions.
 */
package cpdt.domain.product;

import cpdt.domain.common.OptionCode;

import java.util.ArrayList;
import java.util.List;

/**
 * An option a product offers, and the options that come with it.
 */
public class ProductOption {
    private OptionCode optionCode;
    private boolean mandatory;
    private final List<RelatedOption> relatedOptions = new ArrayList<>();

    public OptionCode getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(OptionCode optionCode) {
        this.optionCode = optionCode;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public List<RelatedOption> getRelatedOptions() {
        return relatedOptions;
    }
}
