package cpdt.domain.dr;

/**
 * How the item reaches the post.
 */
public class DepositSpecification {
    /**
     * False until set, the same default as the billing preference flag of that name.
     */
    private boolean pickup;

    public boolean isPickup() {
        return pickup;
    }

    public void setPickup(boolean pickup) {
        this.pickup = pickup;
    }
}
