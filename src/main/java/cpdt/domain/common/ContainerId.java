/*
 * Wraps a container code, equal to another only by class and code.
 */
package cpdt.domain.common;

/**
 * A container id.
 */
public final class ContainerId extends AbstractCode {
    public ContainerId(String code) {
        super(code);
    }
}
