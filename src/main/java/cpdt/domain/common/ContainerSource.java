package cpdt.domain.common;

/**
 * Looks packaging containers up; the caller hands it in.
 */
public interface ContainerSource {
    /**
     * Takes the id wrapper, so the lookup key is compared by class and code.
     */
    Container getContainer(ContainerId containerId);
}
