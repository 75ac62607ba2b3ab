/*
 * Bundles a customer's shipping defaults into one object: billing, return label, customs values,
 * additional info, parcel info, validations, services and options, and the shipping label, plus a
 * delivery-update notification. Each defaults group is a final field created with the object, so
 * its getter never returns null and callers change a group in place rather than replacing it. Only
 * requestDelUpdates has a setter, and it can be null.
 */
package cpdt.domain.shipping.preference;

import cpdt.domain.dr.Notification;
import cpdt.domain.preference.distribution.AddlInfoDefaults;
import cpdt.domain.preference.distribution.BillingInfoDefaults;
import cpdt.domain.preference.distribution.ParcelInfoDefaults;
import cpdt.domain.preference.distribution.ValidationDefaults;
import cpdt.domain.preference.shipping.CustomsValuesDefaults;
import cpdt.domain.preference.shipping.ReturnLabelDefaults;
import cpdt.domain.preference.shipping.ServicesAndOptionsDefaults;
import cpdt.domain.preference.shipping.ShippingLabelDefaults;

/**
 * The shipping preferences of a customer.
 */
public class ShippingPreference {
    /**
     * Billing, additional info, parcel info and validation defaults reuse types from the
     * distribution preference package; the other four groups use the shipping package's types.
     */
    private final BillingInfoDefaults billingInfo = new BillingInfoDefaults();
    private final ReturnLabelDefaults returnLabel = new ReturnLabelDefaults();
    private final CustomsValuesDefaults customsValues = new CustomsValuesDefaults();
    private final AddlInfoDefaults additionalInfo = new AddlInfoDefaults();
    private final ParcelInfoDefaults parcelInfo = new ParcelInfoDefaults();
    private final ValidationDefaults validations = new ValidationDefaults();
    private final ServicesAndOptionsDefaults servicesAndOptions = new ServicesAndOptionsDefaults();
    private final ShippingLabelDefaults shippingLabel = new ShippingLabelDefaults();
    /**
     * Starts null and stays null until setRequestDelUpdates is called, so unlike the groups above,
     * readers must check it.
     */
    private Notification requestDelUpdates;

    public BillingInfoDefaults getBillingInfo() {
        return billingInfo;
    }

    public ReturnLabelDefaults getReturnLabel() {
        return returnLabel;
    }

    public CustomsValuesDefaults getCustomsValues() {
        return customsValues;
    }

    public AddlInfoDefaults getAdditionalInfo() {
        return additionalInfo;
    }

    public ParcelInfoDefaults getParcelInfo() {
        return parcelInfo;
    }

    public ValidationDefaults getValidations() {
        return validations;
    }

    public ServicesAndOptionsDefaults getServicesAndOptions() {
        return servicesAndOptions;
    }

    public ShippingLabelDefaults getShippingLabel() {
        return shippingLabel;
    }

    public Notification getRequestDelUpdates() {
        return requestDelUpdates;
    }

    public void setRequestDelUpdates(Notification requestDelUpdates) {
        this.requestDelUpdates = requestDelUpdates;
    }
}
