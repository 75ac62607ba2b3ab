package cpdt.domain.product;

import cpdt.domain.common.OptionCode;

import java.util.HashSet;
import java.util.Set;

/**
 * What an option needs, what it can't go with, and whether it takes an amount.
 */
public class OptionDetails {
    /**
     * The sets are final and returned live, so callers fill them through the getters and every
     * reader sees the same instances. An empty set means no prerequisites or no conflicts.
     */
    private final Set<OptionCode> preRequisiteOptionCodes = new HashSet<>();
    private final Set<OptionCode> conflictingOptionCodes = new HashSet<>();
    private boolean valueRequired;

    public Set<OptionCode> getPreRequisiteOptionCodes() {
        return preRequisiteOptionCodes;
    }

    public Set<OptionCode> getConflictingOptionCodes() {
        return conflictingOptionCodes;
    }

    public boolean isValueRequired() {
        return valueRequired;
    }

    public void setValueRequired(boolean valueRequired) {
        this.valueRequired = valueRequired;
    }
}
