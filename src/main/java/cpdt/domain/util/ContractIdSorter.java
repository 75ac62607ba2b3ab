/*
 * Orders contract ids with String.compareTo on getContractId; a null id or a null text throws
 * NullPointerException.
 */
package cpdt.domain.util;

import cpdt.domain.common.ContractId;

import java.util.Comparator;

/**
 * Orders contract ids by their text.
 */
public class ContractIdSorter implements Comparator<ContractId> {
    @Override
    public int compare(ContractId first, ContractId second) {
        return first.getContractId().compareTo(second.getContractId());
    }
}
