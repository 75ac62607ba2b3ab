/*
 * Holds shared shipping constants: the two shipping product categories, the preference category
 * key, a few product id sets, and the option codes the rules use. Every field is static final and
 * the private constructor prevents instances. RuleConstants aliases several of these, so a change
 * here also reaches the rules.
 */
package cpdt.domain.shipping;

import com.google.common.collect.ImmutableSet;

import cpdt.domain.common.OptionCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;

import java.util.Set;

/**
 * The categories, products and options of shipping.
 */
public final class ShippingConst {
    public static final ProductCategory CATEGORY = ProductCategory.getInstance("SHP");
    public static final ProductCategory ONE_STEP_SHIPPING_CATEGORY = ProductCategory.getInstance("OSS");
    /**
     * Guava's ImmutableSet, so callers cannot add or remove categories; it holds SHP and OSS.
     */
    public static final Set<ProductCategory> SHIPPING_PRODUCT_CATEGORIES = ImmutableSet.of(CATEGORY, ONE_STEP_SHIPPING_CATEGORY);
    /** The category the shipping preferences are kept under in a preference set. */
    public static final String PREFERENCE_CATEGORY = "SHP";

    public static final ProductId DOM_LIB = ProductId.getInstance("DOM.LIB");
    public static final Set<ProductId> DOM_LIBRARY_BOOKS = ImmutableSet.of(DOM_LIB);
    /**
     * A one-element set, so callers can test membership with contains in the same way as with the
     * two-product international set.
     */
    public static final Set<ProductId> USA_SMALL_PACKET = ImmutableSet.of(ProductId.getInstance("USA.SP.AIR"));
    public static final Set<ProductId> INT_SMALL_PACKET = ImmutableSet.of(
            ProductId.getInstance("INT.SP.AIR"),
            ProductId.getInstance("INT.SP.SURF"));

    public static final OptionCode COD = new OptionCode("COD");
    public static final OptionCode COV = new OptionCode("COV");
    public static final OptionCode DELIVERY_CONFIRMATION = new OptionCode("DC");
    public static final OptionCode DELIVER_TO_POST_OFFICE = new OptionCode("D2PO");
    public static final OptionCode SIGNATURE_REQUIRED = new OptionCode("SO");
    public static final OptionCode OVERSIZED = new OptionCode("OVS");
    public static final OptionCode UNPACKAGED_OPTION = new OptionCode("UNP");
    public static final OptionCode MAILING_TUBE_OPTION = new OptionCode("MTB");

    private ShippingConst() {
    }
}
