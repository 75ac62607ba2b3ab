/*
 * Records one notification address and three independent event flags. The no-argument constructor
 * leaves the address null and every flag false, so such an instance reports notification disabled
 * until a flag is set.
 */
package cpdt.domain.common;

/**
 * An email address and the events it is told of.
 */
public class NotificationEmail {
    private String email;
    private boolean onDelivery;
    private boolean onException;
    private boolean onShipment;

    public NotificationEmail() {
    }

    public NotificationEmail(String email, boolean onDelivery, boolean onException, boolean onShipment) {
        this.email = email;
        this.onDelivery = onDelivery;
        this.onException = onException;
        this.onShipment = onShipment;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isOnDelivery() {
        return onDelivery;
    }

    public void setOnDelivery(boolean onDelivery) {
        this.onDelivery = onDelivery;
    }

    public boolean isOnException() {
        return onException;
    }

    public void setOnException(boolean onException) {
        this.onException = onException;
    }

    public boolean isOnShipment() {
        return onShipment;
    }

    public void setOnShipment(boolean onShipment) {
        this.onShipment = onShipment;
    }

    /**
     * @return true when the address is told of any event
     */
    public boolean isNotificationEnabled() {
        // An address set only for exceptions still counts as enabled. The email string is not
        // consulted, so a null address with a flag set also reports true.
        return onDelivery || onException || onShipment;
    }
}
