/*
 * Wraps a contract number, which getContractId returns as its plain code.
 */
package cpdt.domain.common;

/**
 * A contract number.
 */
public final class ContractId extends AbstractCode {
    public ContractId(String code) {
        super(code);
    }

    public String getContractId() {
        return toString();
    }
}
