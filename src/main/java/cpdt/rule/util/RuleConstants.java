/*
 * Gathers in one static place the values the validation rules compare against: product categories,
 * product ids, product families, option codes and one prepaid scope. The shipping categories and
 * several option codes alias ShippingConst instead of building new ones, so both classes refer to
 * the same instances. getFamiliesForProduct turns an id such as DOM.XP.CERT into DOM, DOM.XP and
 * DOM.XP.CERT, and the family constants here are codes of that shape.
 */
package cpdt.rule.util;

import cpdt.domain.common.OptionCode;
import cpdt.domain.common.PrepaidScopeCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.product.ProductFamily;
import cpdt.domain.shipping.ShippingConst;

/**
 * The categories, products, product families and options the rules name.
 */
public final class RuleConstants {
    public static final ProductCategory CATEGORY_SHP = ShippingConst.CATEGORY;
    public static final ProductCategory CATEGORY_OSS = ShippingConst.ONE_STEP_SHIPPING_CATEGORY;
    public static final ProductCategory CATEGORY_AUTH_RETURN = ProductCategory.getInstance("AR");
    public static final ProductCategory CATEGORY_OPEN_RETURN = ProductCategory.getInstance("OR");

    public static final ProductId INT_IP_AIR = ProductId.getInstance("INT.IP.AIR");
    public static final ProductId USA_PW_ENV = ProductId.getInstance("USA.PW.ENV");
    public static final ProductId USA_PW_PAK = ProductId.getInstance("USA.PW.PAK");
    public static final ProductId USA_PW_PARCEL = ProductId.getInstance("USA.PW.PARCEL");

    /**
     * DOM and USA are one-part families, so getFamiliesForProduct yields them for any id whose
     * first part is DOM or USA; for example, USA.PW.ENV gives USA, USA.PW and USA.PW.ENV.
     */
    public static final ProductFamily DOM = new ProductFamily("DOM");
    public static final ProductFamily US = new ProductFamily("USA");
    public static final ProductFamily FAM_DOM_EP = new ProductFamily("DOM.EP");
    public static final ProductFamily FAM_DOM_PC = new ProductFamily("DOM.PC");
    public static final ProductFamily FAM_DOM_PC_PP = new ProductFamily("DOM.PC.PP");
    public static final ProductFamily FAM_DOM_RP = new ProductFamily("DOM.RP");
    public static final ProductFamily FAM_DOM_XP = new ProductFamily("DOM.XP");
    public static final ProductFamily FAM_DOM_XP_PP = new ProductFamily("DOM.XP.PP");
    public static final ProductFamily FAM_DOM_XP_PP_CERT = new ProductFamily("DOM.XP.PP.CERT");
    /**
     * A family can spell a full product id: INT.IP.AIR is both the product INT_IP_AIR and that
     * product's last family, because getFamiliesForProduct ends with the whole id.
     */
    public static final ProductFamily FAM_INT_IP_AIR = new ProductFamily("INT.IP.AIR");
    public static final ProductFamily FAM_INT_IP_SURF = new ProductFamily("INT.IP.SURF");
    public static final ProductFamily FAM_INT_SP = new ProductFamily("INT.SP");
    public static final ProductFamily FAM_INT_TP = new ProductFamily("INT.TP");
    public static final ProductFamily FAM_INT_XP = new ProductFamily("INT.XP");
    public static final ProductFamily FAM_USA_EP = new ProductFamily("USA.EP");
    public static final ProductFamily FAM_USA_SP = new ProductFamily("USA.SP");
    public static final ProductFamily FAM_USA_TP = new ProductFamily("USA.TP");
    public static final ProductFamily FAM_USA_TP_LVM = new ProductFamily("USA.TP.LVM");
    public static final ProductFamily FAM_USA_XP = new ProductFamily("USA.XP");
    public static final ProductFamily FAM_USA_XP_PP_CONTENV_GQC = new ProductFamily("USA.XP.PP.CONTENV.GQC");
    /**
     * These three families spell the same codes as ShippingConst's small-packet product ids, but
     * as ProductFamily rather than ProductId.
     */
    public static final ProductFamily USA_SMALL_PACKET_AIR = new ProductFamily("USA.SP.AIR");
    public static final ProductFamily INT_SMALL_PACKET_AIR = new ProductFamily("INT.SP.AIR");
    public static final ProductFamily INT_SMALL_PACKET_SURF = new ProductFamily("INT.SP.SURF");

    public static final OptionCode OPTION_CODE_COD = ShippingConst.COD;
    public static final OptionCode OPTION_CODE_COV = ShippingConst.COV;
    /**
     * OPTION_CODE_COV and OPTION_CODE_COVERAGE are the same instance, ShippingConst.COV, so either
     * name gives the same option.
     */
    public static final OptionCode OPTION_CODE_COVERAGE = ShippingConst.COV;
    public static final OptionCode OPTION_CODE_DC = ShippingConst.DELIVERY_CONFIRMATION;
    public static final OptionCode OPTION_CODE_D2PO = ShippingConst.DELIVER_TO_POST_OFFICE;
    /**
     * HFP and REG are built here rather than taken from ShippingConst.
     */
    public static final OptionCode OPTION_CODE_HFP = new OptionCode("HFP");
    public static final OptionCode OPTION_CODE_REG = new OptionCode("REG");

    public static final PrepaidScopeCode PRODUCT_SCOPE_REGIONAL = new PrepaidScopeCode("REGIONAL");

    /**
     * Private, so the class is never instantiated; use the static fields instead.
     */
    private RuleConstants() {
    }
}
