/*
 * Holds a default container id and three handling flags for a customer's parcels. The container is
 * null until set, and each flag starts false.
 */
package cpdt.domain.preference.distribution;

import cpdt.domain.common.ContainerId;

/**
 * The container and the handling flags a customer's parcels take by default.
 */
public class ParcelInfoDefaults {
    private ContainerId containerId;
    /**
     * These three flags share their names with flags in PhysicalCharacteristics, which also has a
     * document flag that is not kept here.
     */
    private boolean oversized;
    private boolean mailingTube;
    private boolean unpackaged;

    public ContainerId getContainerId() {
        return containerId;
    }

    public void setContainerId(ContainerId containerId) {
        this.containerId = containerId;
    }

    public boolean isOversized() {
        return oversized;
    }

    public void setOversized(boolean oversized) {
        this.oversized = oversized;
    }

    public boolean isMailingTube() {
        return mailingTube;
    }

    public void setMailingTube(boolean mailingTube) {
        this.mailingTube = mailingTube;
    }

    public boolean isUnpackaged() {
        return unpackaged;
    }

    public void setUnpackaged(boolean unpackaged) {
        this.unpackaged = unpackaged;
    }
}
