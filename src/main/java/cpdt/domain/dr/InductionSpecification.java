package cpdt.domain.dr;

import cpdt.domain.common.OutletId;

/**
 * Where an item enters the post.
 */
public class InductionSpecification {
    /**
     * Null until set. No outlet is chosen by default.
     */
    private OutletId outletId;

    public OutletId getOutletId() {
        return outletId;
    }

    public void setOutletId(OutletId outletId) {
        this.outletId = outletId;
    }
}
