package cpdt.domain.product;

import cpdt.domain.common.OptionCode;
import cpdt.domain.common.ProductCategory;

/**
 * Looks options up; the caller hands it in.
 */
public interface OptionsSource {
    /**
     * The category is part of the lookup, so one option code may carry different details in each
     * category.
     */
    OptionDetails getOptionDetails(ProductCategory category, OptionCode optionCode);
}
