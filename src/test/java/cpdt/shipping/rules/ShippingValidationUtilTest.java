/*
 * Checks that setDRMode and getDRMode agree for modes 1 to 5 on a fixture request, which pair of
 * item type and label each mode writes, and how a bad mode, an unmatched pair and the one-step
 * category behave.
 */
package cpdt.shipping.rules;

import cpdt.ShippingFixture;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.shipping.ShippingConst;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static cpdt.shipping.rules.ShippingValidationUtil.*;
import static org.junit.jupiter.api.Assertions.*;

class ShippingValidationUtilTest {
    final DeliveryRequest dr = new ShippingFixture().canadianRequest();
    final ItemSpecification item = dr.getDeliverySpec().getItemSpecification();

    @Test
    void drModeRoundTrip() {
        List<String> pairs = new ArrayList<>();
        for (int mode = 1; mode <= 5; mode++) {
            setDRMode(dr, mode);
            assertEquals(mode, getDRMode(dr));
            // Reads the item fetched once above, so setDRMode must change that same object rather
            // than replace it.
            pairs.add(item.getItemType() + " " + item.getCustomerLabelType());
        }
        assertEquals(List.of("USER_SUPPLIED NO_LABEL", "USER_SUPPLIED ADDRESS_ONLY", "USER_SUPPLIED FULL_LABEL_292",
                "CPC_PREPAID NO_LABEL", "CPC_PREPAID FULL_LABEL_292"), pairs);
        setDRMode(dr, 6);
        // Mode 6 leaves the mode reading 5, as it was before the call.
        assertEquals(5, getDRMode(dr));
        item.setCustomerLabelType(CustomerLabelType.ADDRESS_ONLY);
        // CPC_PREPAID with ADDRESS_ONLY is none of the five pairs above, and getDRMode gives 0 for
        // it.
        assertEquals(0, getDRMode(dr));
        dr.setCategory(ShippingConst.ONE_STEP_SHIPPING_CATEGORY);
        assertThrows(IllegalArgumentException.class, () -> setDRMode(dr, 1));
        assertEquals(0, getDRMode(dr));
    }
}
