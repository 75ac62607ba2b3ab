package cpdt.entityinitialization.dr;

import cpdt.domain.common.ProductCategory;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.preference.PreferenceSet;

/**
 * Fills a delivery request of its category in from a customer's preferences.
 */
public interface DeliveryRequestInitializer {
    void applyPreferences(DeliveryRequest deliveryRequest, PreferenceSet preferences);

    void applyOutputPreferences(DeliveryRequest deliveryRequest, PreferenceSet preferences);

    /**
     * The registry files each initializer under this value, so it must not change after
     * registration.
     */
    ProductCategory getCategory();
}
