package cpdt.domain.geography;

import cpdt.domain.common.RegionCode;

import java.util.Set;

/**
 * Knows the regions; the caller hands it in.
 */
public interface RegionSource {
    /**
     * @return the states of the USA's protectorates
     */
    Set<RegionCode> getUsaProtectrateStates();
}
