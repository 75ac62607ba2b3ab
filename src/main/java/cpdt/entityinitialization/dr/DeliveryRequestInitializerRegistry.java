package cpdt.entityinitialization.dr;

import cpdt.domain.common.ProductCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each initializer under the product category it applies to.
 */
public class DeliveryRequestInitializerRegistry {
    private final Map<ProductCategory, DeliveryRequestInitializer> initializers = new HashMap<>();

    public void register(DeliveryRequestInitializer initializer) {
        // A second initializer for the same category replaces the first without notice. HashMap
        // also accepts a null category as a key.
        initializers.put(initializer.getCategory(), initializer);
    }

    /**
     * @return the initializer of that category, or null when none is registered
     */
    public DeliveryRequestInitializer getInitializer(ProductCategory category) {
        return initializers.get(category);
    }
}
