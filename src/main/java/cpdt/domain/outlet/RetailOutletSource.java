package cpdt.domain.outlet;

import cpdt.domain.common.OutletId;
import cpdt.domain.common.RetailOutlet;

/**
 * Looks post offices up; the caller hands it in.
 */
public interface RetailOutletSource {
    /**
     * @return the outlet, or null when it is unknown
     */
    RetailOutlet getOutlet(OutletId outletId);
}
