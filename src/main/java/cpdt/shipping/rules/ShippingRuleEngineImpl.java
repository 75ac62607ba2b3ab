/*
 * Validates a shipping delivery request against product, option, address, customs, payment and
 * notification rules, and returns a list of messages instead of throwing. The main validate method
 * reads the request's fields once and looks up product details and limitations. It then calls the
 * private validators for physical characteristics, address, options and customs before running its
 * own inline checks. The RuleContext value decides which checks run: DR_VALIDATION enables the
 * widest set, while DR_MANDATORY, RATING and PRICE_SHOPPING enable subsets. Every check appends to
 * one shared list through addMessage, so the order of messages follows the order of calls. The
 * boolean validate and getMandatoryProperties delegate to a rule runner supplied through
 * setRuleRunner after construction.
 */
package cpdt.shipping.rules;

import com.google.common.collect.ImmutableSet;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.Message;
import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.NotificationEmail;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.OutletId;
import cpdt.domain.common.Payment;
import cpdt.domain.common.PaymentMethodId;
import cpdt.domain.common.PostalCodeSource;
import cpdt.domain.common.PrepaidScopeCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.common.RegionCode;
import cpdt.domain.common.RetailOutlet;
import cpdt.domain.common.SourceApp;
import cpdt.domain.common.WeightUnitOfMeasure;
import cpdt.domain.currency.CurrencySource;
import cpdt.domain.customer.Customer;
import cpdt.domain.customer.CustomerMOBORelationship;
import cpdt.domain.customer.CustomerSource;
import cpdt.domain.dr.ContentSpecification;
import cpdt.domain.dr.CustomsDetail;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliverySpecReference;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.HandlingPreferences;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.dr.Notification;
import cpdt.domain.dr.NotificationEmailSubject;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.dr.PricingResult;
import cpdt.domain.dr.SettlementDetails;
import cpdt.domain.geography.RegionSource;
import cpdt.domain.outlet.RetailOutletSource;
import cpdt.domain.product.Limitations;
import cpdt.domain.product.OptionDetails;
import cpdt.domain.product.OptionsSource;
import cpdt.domain.product.PrepaidQualifier;
import cpdt.domain.product.ProductAvailablitySource;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.product.ProductDetailsSource;
import cpdt.domain.product.ProductFamily;
import cpdt.domain.product.ProductOption;
import cpdt.domain.product.ProductSource;
import cpdt.domain.product.RelatedOption;
import cpdt.domain.shipping.ShippingConst;
import cpdt.domain.validation.DRAddressValidator;
import cpdt.domain.validation.DeliveryRequestValidator;
import cpdt.rule.engine.RuleContext;
import cpdt.rule.engine.ShippingDRRuleEngine;
import cpdt.rule.engine.validation.ShippingValidationRuleRunner;
import cpdt.rule.util.ApplicationMessages;
import cpdt.rule.util.GenericValidationUtil;
import cpdt.rule.util.RuleConstants;
import cpdt.rule.util.UnitsUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;

import static cpdt.rule.engine.RuleContext.DR_VALIDATION;
import static cpdt.rule.util.GenericValidationUtil.checkForContract;
import static cpdt.rule.util.GenericValidationUtil.getAllowedOptionCodes;
import static cpdt.rule.util.GenericValidationUtil.isAnyActiveContract;
import static cpdt.rule.util.GenericValidationUtil.isLessBigDecimal;
import static cpdt.rule.util.GenericValidationUtil.isNotValidProduct;
import static cpdt.rule.util.GenericValidationUtil.isNotValidReturnProduct;
import static cpdt.rule.util.GenericValidationUtil.isPrepaidProduct;
import static cpdt.rule.util.RuleUtils.addMessage;
import static org.apache.commons.lang3.StringUtils.isBlank;

/**
 * Holds only final dependencies plus the settable rule runner, so one instance can validate many
 * requests; each call to validate builds and returns its own message list.
 */
public class ShippingRuleEngineImpl implements DeliveryRequestValidator, ShippingDRRuleEngine {
    /**
     * Used instead of COD_LIMIT when CustomerSource reports the paying customer as SMB.
     * valueOf(999.99) already has scale 2, so FLOOR rounding keeps 999.99 and the M2683 message
     * shows "999.99".
     */
    private static final BigDecimal COD_LIMIT_SMB = BigDecimal.valueOf(999.99).setScale(2, RoundingMode.FLOOR);
    /**
     * Default cap on the COD total; its toString gives "5000" in the M2683 message. A total of
     * exactly 5000.00 passes, because only a strictly greater total is flagged.
     */
    public static final BigDecimal COD_LIMIT = new BigDecimal(5000);
    /**
     * Property key shared by every coverage-amount message, so all coverage problems point at the
     * same field.
     */
    private static final String OPTION_AMOUNT_COV = "OPTION_AMOUNT_COV";
    /**
     * Field kinds that skip the numbers-only and no-letters checks in validateFieldsForITMATT and
     * get only the special-characters check, so an all-digit phone number or ZIP is not flagged as
     * numbers-only.
     */
    private static final List<ITMATTFieldName> ZIP_PHONE_HSCODE = Arrays.asList(ITMATTFieldName.ZIP, ITMATTFieldName.CONTACT_PHONE, ITMATTFieldName.HS_TARIFF_CODE);
    /**
     * With a contract, a non-prepaid item and a USA destination whose state is in RegionSource's
     * protectorate list, any of these products raises M7130.
     */
    private static final Set<ProductId> US_PROTECTORATE_DISALLOWED_PRODUCTS = ImmutableSet.of(
            RuleConstants.USA_PW_ENV,
            RuleConstants.USA_PW_PAK,
            RuleConstants.USA_PW_PARCEL);
    /**
     * Codes accepted for reasonForExportCode. GIF is a member, but validateCustomsSummary flags it
     * separately, so in full validation only the other five codes pass both checks.
     */
    private static final Set<String> REASONS_FOR_EXPORT = ImmutableSet.of(
            "DOC", // Document
            "SAM", // Commercial Sample or advertising material
            "REP", // Return-Repair-Warranty
            "SOG", // Sale of goods
            "GIF", // Gift
            "OTH");// Other
    /**
     * A four-digit group followed by zero, one or two ".dd" groups and then a final ".dd". For
     * example "1234.56", "1234.56.78" and "1234.56.78.90" match, while "123456" fails because the
     * dots are required.
     */
    private static final Pattern HS_CODE_PATTERN = Pattern.compile("((\\d{4})|(\\d{4}\\.\\d{2})|(\\d{4}\\.\\d{2}\\.\\d{2}))\\.\\d{2}");
    /**
     * The twenty accepted customs unit codes. The lookup is case-sensitive, so "pce" is rejected
     * with M7333 while "PCE" passes.
     */
    private static final Set<String> CUSTOMS_UNITS = ImmutableSet.of("PCE","NMB","PAR","PKG","ENV","LTR","MLT","BOX","BAG","MTR","MMT","DZN","GRM","KGM","CTN","BIN","SET","BOT","TBE","KIT");
    /**
     * Payment methods an EXT source app may use under the SHP category; any other method gets
     * M1711, independently of the payer's own method list.
     */
    private static final Set<PaymentMethodId> EXT_PAY_METHODS = ImmutableSet.of(PaymentMethodId.ACCOUNT, PaymentMethodId.CREDITCARD, PaymentMethodId.THIRDPARTYACCT);
    /**
     * Families for which a coverage option combined with ABANDON non-delivery instructions raises
     * M1743.
     */
    private static final Set<ProductFamily> FAM_USINTL_WITH_COV = ImmutableSet.of(
            RuleConstants.FAM_INT_IP_SURF,
            RuleConstants.FAM_INT_IP_AIR,
            RuleConstants.FAM_INT_XP,
            RuleConstants.FAM_USA_XP,
            RuleConstants.FAM_USA_EP);
    /**
     * Small packet families: these are capped at eight customs lines (M7041) and are exempt from
     * the item-id requirement for single-quantity items.
     */
    private static final Set<ProductFamily> FAM_SMALL_PACKET = ImmutableSet.of(
            RuleConstants.USA_SMALL_PACKET_AIR,
            RuleConstants.INT_SMALL_PACKET_SURF,
            RuleConstants.INT_SMALL_PACKET_AIR);
    /**
     * Tracked packet families, also capped at eight customs lines but reported with M7252.
     */
    private static final Set<ProductFamily> FAM_TRACKED_PACKET = ImmutableSet.of(
            RuleConstants.FAM_USA_TP,
            RuleConstants.FAM_INT_TP);
    /**
     * A product in either IP family may use item ids matching INT_IP_ITEMID_PATTERN in drMode 3.
     */
    private static final Set<ProductFamily> FAM_INT_IP = ImmutableSet.of(
            RuleConstants.FAM_INT_IP_SURF,
            RuleConstants.FAM_INT_IP_AIR);
    /**
     * Placeholder words rejected by isInvalidWord. Matching is exact against the trimmed
     * upper-case value, so "n/a" is caught but "N/A APT" is not.
     */
    private static final Set<String> INVALID_WORDS_TERMS = ImmutableSet.of(
            "UNKNOWN",
            "UNK",
            "INCONNU",
            "INC",
            "OTHER",
            "AUTRE",
            "NONE",
            "AUCUN",
            "AUCUNE",
            "NOT AVAILABLE",
            "N/A",
            "NON-DISPONIBLE",
            "PAS DISPONIBLE",
            "SEE LABEL EF",
            "SEE PARCEL EF");
    /**
     * Generic content descriptions rejected for customs description fields, alongside any
     * description shorter than four characters. Matching is exact, so "GIFTS" fails but "GIFT
     * BOOKS" passes.
     */
    private static final Set<String> INVALID_CONTENT_DESCRIPTIONS = ImmutableSet.of(
            "GIFT",
            "GIFTS",
            "CADEAU",
            "CADEAUX",
            "DOCUMENT",
            "DOCUMENTS",
            "DOC",
            "DOCS",
            "MAIL",
            "COURIER",
            "MISCELLANEOUS",
            "MIXED",
            "DIVERS",
            "VARIE",
            "MIXTE",
            "GOODS",
            "BIENS",
            "MERCHANDISE",
            "MARCHANDISE",
            "MARCHANDISES");
    /**
     * With NO_LABEL or ADDRESS_ONLY label types, these families require RETURN_TO_SENDER
     * non-delivery instructions, or M8716 is added.
     */
    private static final Set<ProductFamily> FAM_NEED_RTS = ImmutableSet.of(
            RuleConstants.FAM_USA_TP,
            RuleConstants.FAM_INT_TP,
            RuleConstants.USA_SMALL_PACKET_AIR,
            RuleConstants.INT_SMALL_PACKET_AIR,
            RuleConstants.INT_SMALL_PACKET_SURF);
    /**
     * With the same label types, these families need RETURN_AT_SENDERS_EXPENSE or ABANDON
     * instructions.
     */
    private static final Set<ProductFamily> FAM_NEED_RSE_OR_ABAND = ImmutableSet.of(
            RuleConstants.FAM_USA_XP,
            RuleConstants.FAM_USA_EP,
            RuleConstants.FAM_INT_XP,
            RuleConstants.FAM_INT_IP_AIR,
            RuleConstants.FAM_INT_IP_SURF);
    /**
     * In drMode 1, a product in any of these families needs a recipient phone number (M2695).
     */
    private static final Set<ProductFamily> FAM_NEED_CONTACT_PHONE = ImmutableSet.of(
            RuleConstants.FAM_USA_XP,
            RuleConstants.FAM_USA_EP,
            RuleConstants.FAM_USA_TP,
            RuleConstants.FAM_USA_TP_LVM,
            RuleConstants.FAM_INT_XP,
            RuleConstants.FAM_INT_TP);
    /**
     * Exactly sixteen digits; applied to item ids of length 16.
     */
    private static final Pattern NGBC_BARCODE_PATTERN = Pattern.compile("^[0-9]{16}$");
    /**
     * Item ids of length 13: two letters, nine digits, then a literal CA in any case. A match is
     * further tested with isItemIdMod11.
     */
    private static final Pattern USINTL_BARCODE_PATTERN = Pattern.compile("^[A-Z]{2}[0-9]{9}CA$", Pattern.CASE_INSENSITIVE);
    /**
     * The item-id prefix patterns all share one shape: a fixed prefix, nine digits and two
     * letters, case-insensitive. In validate, the prefix alone ties an id to a product family in
     * drMode 3 or 5.
     */
    private static final Pattern INT_IP_ITEMID_PATTERN = Pattern.compile("^CC[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern USA_XP_ITEMID_PATTERN = Pattern.compile("^(CE|EM)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern USA_EP_ITEMID_PATTERN = Pattern.compile("^CX[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT_TP_ITEMID_PATTERN = Pattern.compile("^LX[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern USA_TP_ITEMID_PATTERN = Pattern.compile("^LM[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern USA_TP_LVM_ITEMID_PATTERN = Pattern.compile("^LA[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT_XP_ITEMID_PATTERN = Pattern.compile("^EE[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    /**
     * DOM.XP.CERT products are excluded when this pattern is tried in drMode 3.
     */
    private static final Pattern DOM_XP_ITEMID_PATTERN = Pattern.compile("^(MW|LP|LT|PP|TA)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOM_EP_ITEMID_PATTERN = Pattern.compile("^(TG|MJ|LH)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOM_PC_ITEMID_PATTERN = Pattern.compile("^(TM|RE)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOM_RP_ITEMID_PATTERN = Pattern.compile("^GS[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    /**
     * In drMode 5 this is accepted for any product in the US family.
     */
    private static final Pattern USA_ITEMID_PATTERN = Pattern.compile("^(LE|EG)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOM_PC_PP_ITEMID_PATTERN = Pattern.compile("^(TM|MD|GW)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    /**
     * A product that is also in FAM_DOM_XP_PP_CERT cannot use this broader prefix list and falls
     * back to DOM_XP_PP_CERT_ITEMID_PATTERN.
     */
    private static final Pattern DOM_XP_PP_ITEMID_PATTERN = Pattern.compile("^(LP|LT|PG|MW)[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOM_XP_PP_CERT_ITEMID_PATTERN = Pattern.compile("^LP[0-9]{9}[A-Z]{2}$", Pattern.CASE_INSENSITIVE);

    /**
     * A bare three-character prefix (letter, digit, letter). Because matches() is used, any longer
     * value fails.
     */
    private static final Pattern FSA_PATTERN = Pattern.compile("[A-Z]\\d[A-Z]", Pattern.CASE_INSENSITIVE);
    /**
     * Prefixes for which drMode 3 refuses a bare three-character postal code. The trailing .*
     * turns the pattern into a prefix test.
     */
    private static final Pattern RURAL_FSA_PATTERN = Pattern.compile(
            "(A0K|A0P|G0G|J0M|K1A|P0L|P0T|P0V|R0B|S0J|T0H|T0P|V0J|V0N|V0P|V0R|V0T|V0V|X0A|X0B|X0C|X0E|Y0B).*",
            Pattern.CASE_INSENSITIVE);
    /**
     * In drMode 5, a bare three-character code is refused only for this prefix.
     */
    private static final Pattern K1A_FSA_PATTERN = Pattern.compile("(K1A).*", Pattern.CASE_INSENSITIVE);
    /**
     * A full postal code: letter, digit, letter, any number of spaces (including none), then
     * digit, letter, digit. Both "K1A0B1" and "K1A  0B1" match.
     */
    private static final Pattern POSTAL_CODE_PATTERN = Pattern.compile("[A-Z]\\d[A-Z]( *)\\d[A-Z]\\d", Pattern.CASE_INSENSITIVE);
    /**
     * Used for phone numbers starting with +: after the optional plus come 1 to 24 characters,
     * each a digit, dot, hyphen, whitespace, parenthesis, p or x.
     */
    private static final Pattern INTL_PHONE_NUMBER_PATTERN = Pattern.compile("^[+]{0,1}[\\d\\.\\-\\s\\(\\)px]{1,24}$");
    /**
     * Phone numbers without a leading plus: 1 to 25 characters from the same set, so any letter
     * other than lowercase p and x fails.
     */
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^[\\d\\.\\-\\s\\(\\)px]{1,25}$");
    /**
     * Matches a value with no ASCII letter or digit and none of the listed accented Latin letters,
     * for example "-.-".
     */
    private static final Pattern ONLY_SPECIAL_CHARACTERS_PATTERN = Pattern.compile("[^a-zA-Z0-9ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ]+");
    /**
     * Like the pattern above, but digits also count as non-letters, so "12-34" matches while "12A"
     * does not.
     */
    private static final Pattern ONLY_NUMBER_AND_SPECIAL_CHARACTERS_PATTERN = Pattern.compile("[^a-zA-ZÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ]+");
    /**
     * Matches text containing any of & | @ ` ~ \ ! % * < >. The | inside the brackets is a literal
     * character, not an alternation.
     */
    private static final Pattern EM_INVALID_CHARS = Pattern.compile("^.*[&|@|`|~|\\\\||!|%|\\*|<|>].*$");
    /**
     * Email shape: dot-separated runs of letters, digits, apostrophes, underscores, hyphens or
     * plus signs, then an @, dot-separated domain labels, and a final label of at least two
     * letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("['_A-Z0-9-+]+(\\.['_A-Z0-9-+]+)*@[A-Z0-9-]+(\\.[A-Z0-9-]+)*\\.[A-Z]{2,}", Pattern.CASE_INSENSITIVE);

    /**
     * Source apps for which the sender and return recipient addresses are also passed to the
     * address validator.
     */
    private static final Set<SourceApp> ADDR_CHECK_SOURCE_APPS = ImmutableSet.of(
            SourceApp.EXT,
            SourceApp.CPO,
            SourceApp.ESTO,
            SourceApp.ESTLITE);
    /**
     * Categories that trigger the sender company check and the Canadian sender address validation.
     */
    private static final Set<ProductCategory> SHIPPING_CATEGORIES = ImmutableSet.of(
            RuleConstants.CATEGORY_SHP,
            RuleConstants.CATEGORY_OSS);
    /**
     * Contexts in which the recipient address is always passed to DRAddressValidator.
     */
    private static final Set<RuleContext> ADDR_CHECK_CONTEXTS = ImmutableSet.of(
            RuleContext.DR_VALIDATION,
            RuleContext.DR_MANDATORY,
            RuleContext.PRICE_SHOPPING,
            RuleContext.RATING);
    /**
     * A regional prepaid item is allowed when both the sender and the destination province are in
     * this set.
     */
    private static final ImmutableSet<String> PREPAID_ATLANTIC_PROVS = ImmutableSet.of("NL", "PE", "NS", "NB");
    /**
     * Central group. Addresses whose postal code matches
     * PREPAID_CENTRAL_AND_WESTERN_REGION_POSTAL_CODE_PATTERN also count as members.
     */
    private static final ImmutableSet<String> PREPAID_CENTRAL_PROVS = ImmutableSet.of("ON", "QC");
    /**
     * Western group, which receives the same postal-code extension as the central group.
     */
    private static final ImmutableSet<String> PREPAID_WESTERN_PROVS = ImmutableSet.of("BC", "AB", "SK", "MB");
    /**
     * Matches postal codes beginning with P7A to P7L, P8N, P8T, P9A, P9N or P0T to P0Y. Such an
     * address counts as both central and western, whatever its province code.
     */
    private static final Pattern PREPAID_CENTRAL_AND_WESTERN_REGION_POSTAL_CODE_PATTERN = Pattern.compile(
            "((P7[A-L])|(P8[NT])|(P9[AN])|(P0[T-Y])).*", Pattern.CASE_INSENSITIVE);

    // dependencies
    private final ProductAvailablitySource productAvailablitySource;
    /**
     * Supplies, for each option code, the prerequisite codes, the conflicting codes and the
     * value-required flag.
     */
    private final OptionsSource optionsSource;
    /**
     * Answers date-based air-stage and postal-code validity lookups, and gives the province for a
     * postal code.
     */
    private final PostalCodeSource postalCodeSource;

    /**
     * Source of SMB status, payer payment methods and MOBO relationships.
     */
    private final CustomerSource customerSource;
    /**
     * Consulted by GenericValidationUtil to decide whether a customs currency is valid.
     */
    private final CurrencySource currencySource;
    /**
     * Nullable; the protectorate check in validate is skipped when this is absent.
     */
    private final RegionSource regionSource;
    /**
     * Looks up the outlet chosen for D2PO delivery.
     */
    private final RetailOutletSource retailOutletSource;
    /**
     * Receives the recipient, sender and return addresses, each with a property prefix used in its
     * messages.
     */
    private final DRAddressValidator addressValidator;
    /**
     * Provides product details, item options and limitations for a product, category, country and
     * contract.
     */
    private final ProductDetailsSource productDetailsSource;
    /**
     * Passed to GenericValidationUtil for the product, return-product and prepaid checks.
     */
    private final ProductSource productSource;

    // instance data
    private ShippingValidationRuleRunner ruleRunner;

    /**
     * Stores the dependencies. Only regionSource is marked nullable; the others are dereferenced
     * without null checks.
     */
    public ShippingRuleEngineImpl(
            ProductAvailablitySource productAvailablitySource,
            OptionsSource optionsSource,
            PostalCodeSource postalCodeSource,
            CustomerSource customerSource,
            CurrencySource currencySource,
            @Nullable RegionSource regionSource,
            RetailOutletSource retailOutletSource,
            DRAddressValidator addressValidator,
            ProductDetailsSource productDetailsSource,
            ProductSource productSource
    ) {

        this.productAvailablitySource = productAvailablitySource;
        this.optionsSource = optionsSource;
        this.postalCodeSource = postalCodeSource;
        this.customerSource = customerSource;
        this.currencySource = currencySource;
        this.regionSource = regionSource;
        this.retailOutletSource = retailOutletSource;
        this.addressValidator = addressValidator;
        this.productDetailsSource = productDetailsSource;
        this.productSource = productSource;
    }

    /**
     * Must be called before the boolean validate or getMandatoryProperties, which dereference the
     * runner; the field starts null.
     */
    public void setRuleRunner(ShippingValidationRuleRunner ruleRunner) {
        this.ruleRunner = ruleRunner;
    }

    /**
     * Returns every message found; an empty list means no rule fired for this context. The
     * delivery spec, settlement details, item specification, reference and options are
     * dereferenced directly and must be present. Destination, payment, prepaid qualifier and
     * notification may be null.
     */
    @Override
    public List<Message> validate(DeliveryRequest deliveryRequest, RuleContext ruleContext) {
        List<Message> messages = new ArrayList<>();
        DeliverySpecification currentDS = deliveryRequest.getDeliverySpec();
        ProductId productId = currentDS.getProductId();
        // Families are derived from the product id, and most rules below test membership in this
        // set.
        Set<ProductFamily> productFamilies = ProductFamily.getFamiliesForProduct(productId);
        ProductCategory category = deliveryRequest.getCategory();
        SettlementDetails settlementDetails = deliveryRequest.getSettlementDetails();
        Payment payment = settlementDetails.getPayment();
        PaymentMethodId methodOfPayment = (payment == null) ? null : payment.getMethod();
        ContractId contractId = settlementDetails.getContractId();
        CustomerId mailedBy = deliveryRequest.getMailedByCustomerId();
        CustomerId mobo = settlementDetails.getMailedOnBehalfOfCustomer();
        CustomerId paidBy = settlementDetails.getPaidByCustomer();
        // drMode is derived from the request by ShippingValidationUtil. The checks below branch on
        // values 1 to 5.
        int drMode = ShippingValidationUtil.getDRMode(deliveryRequest);
        Notification notification = currentDS.getNotification();
        HandlingPreferences handlingPreferences = deliveryRequest.getHandlingPreferences();
        DeliverySpecification returnSpec = deliveryRequest.getReturnSpec();
        ItemSpecification itemSpec = currentDS.getItemSpecification();
        CustomerLabelType labelType = itemSpec.getCustomerLabelType();
        ItemType itemType = itemSpec.getItemType();
        CustomsSummary customsSummary = itemSpec.getCustomsSummary();
        DeliverySpecReference deliverySpecRef = currentDS.getReference();
        String itemId = deliverySpecRef.getItemId();
        PrepaidQualifier prepaidQualifier = currentDS.getPrepaidQualifier();
        PrepaidScopeCode prepaidScope = (prepaidQualifier == null) ? null : prepaidQualifier.getScope();
        SourceApp sourceApp = deliveryRequest.getSourceApp();
        // Destination and recipient may be missing. Each recipient field then becomes null, and
        // checks guarded on countryCode are skipped.
        MailingAddress mailingAddress = (currentDS.getDestination() == null) ? null : currentDS.getDestination().getRecipient();
        String name = (mailingAddress == null) ? null : mailingAddress.getName();
        String phoneNumber = (mailingAddress == null) ? null : mailingAddress.getPhoneNumber();
        CountryCode countryCode = (mailingAddress == null) ? null : mailingAddress.getCountry();
        String postalCode = (mailingAddress == null) ? null : mailingAddress.getPostalZipCode();
        String provState = (mailingAddress == null) ? null : mailingAddress.getProvState();

        // Details depend on product, category, destination country and contract. A null productId
        // skips the lookup and leaves both details and limitations null, so the dimension-limit
        // and item-option checks drop out.
        ProductDetails productDetails = productId == null ? null : productDetailsSource
                .getProductDetails(productId, category, countryCode, contractId);
        Limitations limitations = productDetails != null ? productDetails.getLimitations() : null;

        Set<Option> options = currentDS.getOptions();
        // Keys the options by code for direct lookup. Two options with the same code make
        // Collectors.toMap throw IllegalStateException.
        Map<OptionCode, Option> optionMap = options.stream()
                .collect(Collectors.toMap(Option::getCode, Function.identity()));

        // The three sub-validators run in every context and write to the same list before the
        // inline checks, so their messages come first.
        validatePhysicalCharacteristics(productDetails, limitations, deliveryRequest, ruleContext, messages);
        validateAddress(deliveryRequest, drMode, ruleContext, messages);
        validateOptions(options, optionMap, productFamilies, deliveryRequest, ruleContext, messages);

        // Customs checks run only for a known, non-Canadian destination that carries a customs
        // summary.
        if (countryCode != null && !CountryCode.CANADA.equals(countryCode) && customsSummary != null) {
            validateCustomsSummary(customsSummary, currentDS, drMode, sourceApp,
                    category, ruleContext, messages);
        }

        if (ruleContext == RuleContext.DR_VALIDATION) {

            // COD rules for full validation. A COD option without an amount skips both the cap
            // check and the companion-option check.
            Option cod = optionMap.get(RuleConstants.OPTION_CODE_COD);
            if (cod != null && cod.getAmount() != null) {

                // When includeShippingCost is TRUE, the COD total adds the priced due amount. For
                // example, 980.00 COD plus 25.00 due gives 1005.00, which exceeds the SMB cap of
                // 999.99 but not 5000.
                BigDecimal total = Boolean.TRUE.equals(handlingPreferences.isIncludeShippingCost()) ?
                        getAmountPlusShipping(cod, deliveryRequest.getPricingResult()) :
                        cod.getAmount();
                // The cap is checked only when there is a paying customer; without one, M2683
                // cannot be added.
                BigDecimal codLimit = (paidBy != null && customerSource.isSMBCustomer(paidBy)) ?
                        COD_LIMIT_SMB : COD_LIMIT;
                if (paidBy != null && total.compareTo(codLimit) > 0) {
                    addMessage(ApplicationMessages.M2683, "OPTION_AMOUNT_COD", messages, codLimit.toString());
                }

                // A COD option must be accompanied by an HFP or D2PO option.
                if (!optionMap.containsKey(RuleConstants.OPTION_CODE_HFP) && !optionMap.containsKey(RuleConstants.OPTION_CODE_D2PO)) {
                    addMessage(ApplicationMessages.M7286, "options_COD", messages);
                }
            }

            if (optionMap.containsKey(RuleConstants.OPTION_CODE_COVERAGE)) {
                // Coverage combined with ABANDON is refused for families in FAM_USINTL_WITH_COV.
                if (CollectionUtils.containsAny(productFamilies, FAM_USINTL_WITH_COV) &&
                        NonDelivInstructionsCode.ABANDON.equals(currentDS.getNonDelivInstructions())) {
                    addMessage(ApplicationMessages.M1743, "deliverySpec.nonDelivInstructions", messages);
                }

                BigDecimal covAmount = optionMap.get(RuleConstants.OPTION_CODE_COVERAGE).getAmount();
                if (covAmount != null) {

                    if (countryCode != null && productDetails != null ) {
                        // Takes the product's coverage option, collects its mandatory related
                        // options whose operator is GE and whose parent value is at most the
                        // coverage amount, and requires each one to be present. With a related
                        // option at parent value 1000, coverage of 1500 requires it and 500 does
                        // not. If nothing qualifies, allMatch on the empty stream is true and no
                        // message is added.
                        if (!productDetails.getProductOptions().stream()
                                .filter(prodOpt -> RuleConstants.OPTION_CODE_COVERAGE.equals(prodOpt.getOptionCode()))
                                .flatMap(prodOpt -> prodOpt.getRelatedOptions().stream())
                                .filter(RelatedOption::isMandatory)
                                .filter(relOpt -> "GE".equalsIgnoreCase(relOpt.getOperator()))
                                .filter(relOpt -> covAmount.compareTo(relOpt.getParentValue()) >= 0)
                                .map(RelatedOption::getOptionCode)
                                .allMatch(optionMap::containsKey)) {
                            addMessage(ApplicationMessages.M7325, OPTION_AMOUNT_COV,
                                    messages);
                        }
                    }

                    // For international items, coverage may not exceed the declared customs total.
                    // Coverage of 600 against 500 declared gives M1719 with "500"; a missing total
                    // skips the check.
                    BigDecimal totalDeclaredValue = customsSummary == null ? null :
                            customsSummary.getTotalDeclaredValue();
                    if (countryCode != null && !CountryCode.CANADA.equals(countryCode)) {
                        // international
                        if (productId != null && totalDeclaredValue != null &&
                                covAmount.compareTo(totalDeclaredValue) > 0) {
                            addMessage(ApplicationMessages.M1719, OPTION_AMOUNT_COV, messages,
                                    totalDeclaredValue.toString());
                        }
                    }

                    PhysicalCharacteristics physChar = currentDS.getItemSpecification().getPhysicalCharacteristics();
                    // Any coverage amount on an item marked as a document raises M1489.
                    if (physChar.isDocument()) {
                        addMessage(ApplicationMessages.M1489, OPTION_AMOUNT_COV, messages);
                    }
                }
            }

            // Outside Canada, a product other than DOM_LIB that has a COD option or a return
            // product gets M9125.
            if (productId != null && countryCode != null &&
                !ShippingConst.DOM_LIB.equals(productId) && !CountryCode.CANADA.equals(countryCode)) {
                if (optionMap.containsKey(ShippingConst.COD) || (returnSpec != null && returnSpec.getProductId() != null)) {
                    addMessage(ApplicationMessages.M9125, "deliverySpec.productId", messages);
                }
            }

            if (!isBlank(itemId)) {
                // Accepts two shapes: 16 digits, or 13 characters made of two letters, nine digits
                // and CA with a valid check digit. Short-circuiting means isItemIdMod11 only sees
                // ids that already match, so its character reads stay in range. Any other length
                // fails.
                if ((itemId.length() != 16 && itemId.length() != 13) ||
                        (itemId.length() == 16 && !NGBC_BARCODE_PATTERN.matcher(itemId).matches()) ||
                        (itemId.length() == 13 &&
                                (!USINTL_BARCODE_PATTERN.matcher(itemId).matches() ||
                                !isItemIdMod11(itemId)))) {
                    addMessage(ApplicationMessages.M7046, "deliverySpec.reference.itemId", messages);
                }
            }

            // In drMode 3 and 5, the item-id prefix must fit one of the product's families. Other
            // modes skip this check.
            if (productId != null && !isBlank(itemId)) {
                if (drMode == 3 || drMode == 5) {
                    // drMode 3 accepts the prefix tied to any of the product's families.
                    // USA.TP.LVM products use the LA pattern instead of LM, and DOM.XP.CERT
                    // products are kept out of the DOM_XP prefixes.
                    boolean validDrMode3ItemId = (CollectionUtils.containsAny(productFamilies, FAM_INT_IP) && INT_IP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_USA_XP) && USA_XP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_USA_EP) && USA_EP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_INT_TP) && INT_TP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_USA_TP) && !productId.toString().startsWith("USA.TP.LVM") && USA_TP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productId.toString().startsWith("USA.TP.LVM") && USA_TP_LVM_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_INT_XP) && INT_XP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_XP) && !productId.toString().startsWith("DOM.XP.CERT") && DOM_XP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_EP) && DOM_EP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_PC) && DOM_PC_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_RP) && DOM_RP_ITEMID_PATTERN.matcher(itemId).matches());

                    // drMode 5 has its own list. A product in both DOM_XP_PP and DOM_XP_PP_CERT
                    // may use only the LP prefix.
                    boolean validDrMode5ItemId =  productFamilies.contains(RuleConstants.US) && USA_ITEMID_PATTERN.matcher(itemId).matches() ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_PC_PP) && DOM_PC_PP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_XP_PP) && !productFamilies.contains(RuleConstants.FAM_DOM_XP_PP_CERT) && DOM_XP_PP_ITEMID_PATTERN.matcher(itemId).matches()) ||
                            (productFamilies.contains(RuleConstants.FAM_DOM_XP_PP_CERT) && DOM_XP_PP_CERT_ITEMID_PATTERN.matcher(itemId).matches());
                    if (drMode == 3 && !validDrMode3ItemId ||
                            drMode == 5 && !validDrMode5ItemId) {
                        addMessage(ApplicationMessages.M1394, "deliverySpec.reference.itemId", messages);
                    }
                }
            }

            // drMode 2 is refused for any non-Canadian destination.
            if (countryCode != null && !CountryCode.CANADA.equals(countryCode)) {
                if (drMode == 2) {
                    addMessage(ApplicationMessages.M2697, "deliverySpec.productId", messages);
                }
            }

            // Destination country and product family must agree: a US-family product sent to
            // Canada gives M7037, and a DOM-family product sent to the USA gives M7038.
            if (CountryCode.CANADA.equals(countryCode)) {
                if (productFamilies.contains(RuleConstants.US)) {
                    addMessage(ApplicationMessages.M7037, "deliverySpec.productId", messages);
                }
            }

            if (CountryCode.USA.equals(countryCode)) {
                if (productFamilies.contains(RuleConstants.DOM)) {
                    addMessage(ApplicationMessages.M7038, "deliverySpec.productId", messages);
                }
            }

            String emailTxt = (notification == null) ? null : notification.getEmailTxt();
            // The actual length is passed to the message; 151 characters gives "151".
            if (emailTxt != null && emailTxt.length() > 150) {
                addMessage(ApplicationMessages.M1690, "deliverySpec.notification.emailTxt", messages,
                        String.valueOf(emailTxt.length()));
            }

            // The two references and the cost centre are refused when they contain any character
            // from EM_INVALID_CHARS. Null values pass.
            if (isEmInvalidContent(deliverySpecRef.getCustomerRef1())) {
                addMessage(ApplicationMessages.M1624, "deliverySpec.reference.customerRef1", messages);
            }

            if (isEmInvalidContent(deliverySpecRef.getCustomerRef2())) {
                addMessage(ApplicationMessages.M1624, "deliverySpec.reference.customerRef2", messages);
            }

            if (isEmInvalidContent(
                    deliverySpecRef.getCostCentre() == null ? null : deliverySpecRef.getCostCentre().toString())) {
                addMessage(ApplicationMessages.M1624, "deliverySpec.reference.costCentre", messages);
            }

            // Payment checks apply only to the SHP category.
            if (RuleConstants.CATEGORY_SHP.equals(category)) {
                if (methodOfPayment != null) {
                    // Two independent checks can each add M1711, so one bad method may be reported
                    // twice. EXT apps are limited to EXT_PAY_METHODS, and any payer that is found
                    // must list the method for this category.
                    Customer payer = (paidBy == null) ? null : customerSource.getCustomer(paidBy);
                    if (sourceApp == SourceApp.EXT && !EXT_PAY_METHODS.contains(methodOfPayment)) {
                        addMessage(ApplicationMessages.M1711,
                                "settlementDetails.payment.method", messages);
                    }
                    if ((payer != null) && !payer.getPaymentMethodsByCategory(category).contains(methodOfPayment)) {
                        addMessage(ApplicationMessages.M1711,
                                "settlementDetails.payment.method", messages);
                    }
                }

                // SMB payers are refused under SHP, separately from the COD cap, which also looks
                // at SMB status.
                if (paidBy != null && customerSource.isSMBCustomer(paidBy)) {
                    addMessage(ApplicationMessages.M7302,
                            "settlementDetails.paidByCustomer", messages);
                }
            }

            // Regional prepaid scope within Canada needs the province and postal code of both
            // addresses. Missing sender data skips the check rather than failing it.
            if (RuleConstants.PRODUCT_SCOPE_REGIONAL.equals(prepaidScope) &&
                    CountryCode.CANADA.equals(countryCode) &&
                    postalCode != null && provState != null) {
                MailingAddress sender = currentDS.getSender();
                String senderProv = sender == null ? null : sender.getProvState();
                String senderPostalCode = sender == null ? null : sender.getPostalZipCode();
                if (senderProv != null && senderPostalCode != null) {
                    // See allowedRegionalPrepaid for the allowed sender and destination pairings.
                    if (!allowedRegionalPrepaid(provState, postalCode, senderProv, senderPostalCode)) {
                        addMessage(ApplicationMessages.M7035, "deliverySpec.productId", messages);
                    }
                }
            }

            // Contract products are checked against the catalogue for category, country and MOBO
            // customer. CPC_PREPAID items are exempt.
            if (contractId != null && countryCode != null && productId != null &&
                    itemType != ItemType.CPC_PREPAID &&
                    isNotValidProduct(productSource, category, countryCode, contractId, mobo, productId)) {
                addMessage(ApplicationMessages.M7130, "deliverySpec.productId", messages);
            }

            // regionSource is nullable, so this rule is skipped when it was not supplied.
            if (contractId != null && CountryCode.USA.equals(countryCode) && regionSource != null && provState != null &&
                    itemType != ItemType.CPC_PREPAID &&
                    US_PROTECTORATE_DISALLOWED_PRODUCTS.contains(productId) &&
                    regionSource.getUsaProtectrateStates().contains(new RegionCode(provState))) {
                addMessage(ApplicationMessages.M7130, "deliverySpec.productId", messages);
            }

            // Return products are checked for validity unless the outbound product is DOM_LIB. A
            // DOM_LIB product must instead be paired with a DOM_LIB return product.
            if (returnSpec != null && returnSpec.getProductId() != null && productId != null &&
                    contractId != null &&
                    !ShippingConst.DOM_LIB.equals(productId) &&
                    isNotValidReturnProduct(productSource, category, returnSpec.getProductId())) {
                addMessage(ApplicationMessages.M9120, "deliverySpec.productId", messages);
            }

            if (returnSpec != null && returnSpec.getProductId() != null && ShippingConst.DOM_LIB.equals(productId) &&
                    !ShippingConst.DOM_LIB.equals(returnSpec.getProductId())){
                addMessage(ApplicationMessages.M9120, "deliverySpec.productId", messages);
            }

            // EXT apps with a contract are refused prepaid items, whether the item type or the
            // product marks them as prepaid.
            if (sourceApp == SourceApp.EXT && contractId != null && productId != null) {
                if (itemType == ItemType.CPC_PREPAID ||
                        isPrepaidProduct(productSource, category, contractId, productId)) {
                    addMessage(ApplicationMessages.M9103, "ext", messages);
                }
            }

            // When the relationship does not cover the contract, a customer mailing for itself
            // with no active contract gets M2633; every other case gets M2632.
            if (contractId != null && mailedBy != null && mobo != null) {
                CustomerMOBORelationship custRelationship = customerSource.getMOBORelationship(mailedBy, mobo);
                if (!checkForContract(custRelationship, category, contractId, null)) {
                    if (mailedBy.equals(mobo) && !isAnyActiveContract(custRelationship, category, null)) {
                        addMessage(ApplicationMessages.M2633, "settlementDetails.contractId", messages);
                    } else {
                        addMessage(ApplicationMessages.M2632, "settlementDetails.contractId", messages);
                    }
                }
            }
            // Requests marked continuousInboundFreight must go to Canada.
            if (deliveryRequest.isContinuousInboundFreight() && countryCode != null &&
                    !CountryCode.CANADA.equals(countryCode)) {
                addMessage(ApplicationMessages.M7132, "continuousInboundFreight", messages);
            }

            // D2PO is refused in drMode 2, 3 and 5.
            if ((drMode == 2 || drMode == 3 || drMode == 5) &&
                    optionMap.containsKey(ShippingConst.DELIVER_TO_POST_OFFICE)) {
                addMessage(ApplicationMessages.M7230, "d2poOptionOutlet", messages);
            }

            if (notification != null) {

                // These checks run only when at least one of the four notification emails is
                // enabled. Each email is then checked on its own, and disabled or address-less
                // entries pass.
                if (isNotificationEnabled(notification.getClientNotifEmail()) || isNotificationEnabled(notification.getClientNotifEmail2()) ||
                        isNotificationEnabled(notification.getMoboNotifEmail()) || isNotificationEnabled(notification.getMailedByNotifEmail())) {
                    if (!isNotificationEmailValid(notification.getClientNotifEmail())) {
                        addMessage(ApplicationMessages.M2146, "deliverySpec.notification.clientNotifEmail.email", messages);
                    }
                    if (!isNotificationEmailValid(notification.getClientNotifEmail2())) {
                        addMessage(ApplicationMessages.M2146, "deliverySpec.notification.clientNotifEmail2.email", messages);
                    }
                    if (!isNotificationEmailValid(notification.getMoboNotifEmail())) {
                        addMessage(ApplicationMessages.M2146, "deliverySpec.notification.moboNotifEmail.email", messages);
                    }
                    if (!isNotificationEmailValid(notification.getMailedByNotifEmail())) {
                        addMessage(ApplicationMessages.M2146, "deliverySpec.notification.mailedByNotifEmail.email", messages);
                    }
                    if (isStarInNotificationEmail(notification.getClientNotifEmail())) {
                        addMessage(ApplicationMessages.M2114, "deliverySpec.notification.clientNotifEmail.email", messages);
                    }
                    if (isStarInNotificationEmail(notification.getClientNotifEmail2())) {
                        addMessage(ApplicationMessages.M2114, "deliverySpec.notification.clientNotifEmail2.email", messages);
                    }
                    if (isStarInNotificationEmail(notification.getMoboNotifEmail())) {
                        addMessage(ApplicationMessages.M2114, "deliverySpec.notification.moboNotifEmail.email", messages);
                    }
                    if (isStarInNotificationEmail(notification.getMailedByNotifEmail())) {
                        addMessage(ApplicationMessages.M2114, "deliverySpec.notification.mailedByNotifEmail.email", messages);
                    }

                    // The chosen subject needs its source field: ORDER_ID needs customerRef1,
                    // ITEM_REF2 needs customerRef2, and TRACKING_NUM needs an item id in drMode 3
                    // or 5.
                    if (notification.getEmailSubject() == NotificationEmailSubject.ORDER_ID &&
                            isBlank(deliverySpecRef.getCustomerRef1())) {
                        addMessage(ApplicationMessages.M1691, "deliverySpec.reference.customerRef1", messages);
                    }
                    if (notification.getEmailSubject() == NotificationEmailSubject.ITEM_REF2 &&
                            isBlank(deliverySpecRef.getCustomerRef2())) {
                        addMessage(ApplicationMessages.M1691, "deliverySpec.reference.customerRef2", messages);
                    }
                    if (notification.getEmailSubject() == NotificationEmailSubject.TRACKING_NUM &&
                            (drMode == 3 || drMode == 5) &&
                            isBlank(itemId)) {
                        addMessage(ApplicationMessages.M1691, "deliverySpec.reference.itemId", messages);
                    }
                }
            }

            // For DOM_PC products that are not DOM_PC_PP, M7324 is added when the induction outlet
            // or the destination postal code is an air-stage location on the mailing date. Without
            // a mailing date the check is skipped. The induction spec is dereferenced, so it must
            // be present here.
            if (productFamilies.contains(RuleConstants.FAM_DOM_PC) &&
                    !productFamilies.contains(RuleConstants.FAM_DOM_PC_PP)) {
                if (settlementDetails.getMailingDate() != null) {
                    OutletId outletID = deliveryRequest.getInductionSpec().getOutletId();
                    Date shipDate = settlementDetails.getMailingDate();
                    if ((outletID != null && postalCodeSource.isAirStageLocation(outletID, shipDate)) ||
                            (postalCode != null && postalCodeSource.isAirStageLocation(postalCode, shipDate))) {
                        addMessage(ApplicationMessages.M7324, "deliverySpec.productId", messages);
                    }
                }
            }
        }

        // Presence checks shared by full validation and DR_MANDATORY.
        if (ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.DR_MANDATORY) {

            validateHandlingPref(handlingPreferences, mailingAddress, currentDS, returnSpec, ruleContext, messages);

            NonDelivInstructionsCode nonDelivInstructionsCode = currentDS.getNonDelivInstructions();
            // Label types NO_LABEL and ADDRESS_ONLY force non-delivery instructions by family.
            // FAM_NEED_RTS families need RETURN_TO_SENDER; FAM_NEED_RSE_OR_ABAND families need
            // RETURN_AT_SENDERS_EXPENSE or ABANDON.
            if ((labelType == CustomerLabelType.NO_LABEL || labelType == CustomerLabelType.ADDRESS_ONLY) &&
                    ((CollectionUtils.containsAny(productFamilies, FAM_NEED_RTS) &&
                            !NonDelivInstructionsCode.RETURN_TO_SENDER.equals(nonDelivInstructionsCode)) ||
                    (CollectionUtils.containsAny(productFamilies, FAM_NEED_RSE_OR_ABAND) &&
                            !NonDelivInstructionsCode.RETURN_AT_SENDERS_EXPENSE.equals(nonDelivInstructionsCode) &&
                            !NonDelivInstructionsCode.ABANDON.equals(nonDelivInstructionsCode)))) {
                addMessage(ApplicationMessages.M8716, "deliverySpec.nonDelivInstructions", messages);
            }

            // A null quantity counts as invalid, just like zero or a negative value.
            if (itemSpec.getQuantity() == null || itemSpec.getQuantity() <= 0) {
                addMessage(ApplicationMessages.M1726, "deliverySpec.itemSpecification.quantity", messages);
            }

            // A single item outside the small packet families needs an item id in drMode 3 or 5. A
            // quantity of 2 or more does not.
            if (productId != null && isBlank(itemId) && itemSpec.getQuantity() != null &&
                    itemSpec.getQuantity() == 1 && !CollectionUtils.containsAny(productFamilies, FAM_SMALL_PACKET)) {
                if (drMode == 3 || drMode == 5) {
                    addMessage(ApplicationMessages.M7045, "deliverySpec.reference.itemId", messages);
                }
            }

            // D2PO needs a recipient name, a phone number and at least one enabled client
            // notification email. Each missing piece adds its own M7228.
            if (optionMap.containsKey(ShippingConst.DELIVER_TO_POST_OFFICE)) {
                if (isBlank(name) ) {
                    addMessage(ApplicationMessages.M7228, "deliverySpec.destination.recipient.name", messages);
                }
                if (isBlank(phoneNumber) ) {
                    addMessage(ApplicationMessages.M7228, "deliverySpec.destination.recipient.phoneNumber", messages);
                }
                if (notification == null || (!isNotificationEnabled(notification.getClientNotifEmail()) &&
                        !isNotificationEnabled(notification.getClientNotifEmail2()))) {
                    addMessage(ApplicationMessages.M7228, "deliverySpec.notification.clientNotifEmail.email", messages);
                }
            }

            // A phone number is required for commercial-customs-cleared products in any mode, for
            // contact-phone families in drMode 1, and for the USA_XP_PP_CONTENV_GQC family in
            // drMode 4.
            if (isBlank(phoneNumber) && productId != null &&
                    (productAvailablitySource.isCommercialCustomsCleared(category, productId) ||
                            (CollectionUtils.containsAny(productFamilies, FAM_NEED_CONTACT_PHONE) && drMode == 1) ||
                            (productFamilies.contains(RuleConstants.FAM_USA_XP_PP_CONTENV_GQC) && drMode == 4))) {
                addMessage(ApplicationMessages.M2695, "deliverySpec.destination.recipient.phoneNumber", messages);
            }
        }

        // Amount and availability checks shared with RATING.
        if (ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.RATING) {

            Option cov = optionMap.get(RuleConstants.OPTION_CODE_COVERAGE);
            BigDecimal covAmount = (cov != null) ? cov.getAmount() : null;
            if (covAmount != null) {
                // Coverage above the product's maxCoverage gives M1718 with the cap as argument. A
                // coverage of exactly the cap passes.
                if (limitations != null && limitations.getMaxCoverage() != null &&
                        covAmount.compareTo(limitations.getMaxCoverage()) > 0) {
                    addMessage(ApplicationMessages.M1718, OPTION_AMOUNT_COV, messages, limitations.getMaxCoverage().toString());
                }

                // Zero or negative coverage gives M1166; compareTo treats 0.00 as zero.
                if (covAmount.compareTo(BigDecimal.ZERO) <= 0) {
                    addMessage(ApplicationMessages.M1166, OPTION_AMOUNT_COV, messages);
                }
            }

            Option cod = optionMap.get(RuleConstants.OPTION_CODE_COD);
            if (cod != null && cod.getAmount() != null &&
                    cod.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
                addMessage(ApplicationMessages.M1168, "OPTION_AMOUNT_COD", messages);
            }

            // Products not available for the destination get M7008 for INT_IP_AIR and M7000 for
            // all others.
            if (productId != null && countryCode != null) {
                if (!productAvailablitySource.isAvailableForCountry(category, productId, countryCode, contractId)) {
                    addMessage(
                            RuleConstants.INT_IP_AIR.equals(productId) ? ApplicationMessages.M7008 : ApplicationMessages.M7000,
                            "deliverySpec.productId",
                            messages);
                }
            }

            // A chosen D2PO outlet counts as usable when the outlet source returns it; see
            // isRetailOutletOpen.
            if (optionMap.containsKey(ShippingConst.DELIVER_TO_POST_OFFICE)) {
                OutletId poOutlet = (currentDS.getDestination() == null) ? null : currentDS.getDestination().getDeliverToPostOfficeId();
                if (poOutlet != null && !isRetailOutletOpen(retailOutletSource, poOutlet)) {
                    addMessage(ApplicationMessages.OUTLET_CLOSED, "d2poOptionOutlet", messages);
                }
            }
        }

        // Runs in every context except PRICE_SHOPPING.
        if (ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.DR_MANDATORY || ruleContext == RuleContext.RATING) {
            if (productId == null) {
                // A missing product id gives M8042 for CPC_PREPAID items and M5026 otherwise.
                addMessage(itemSpec.getItemType() == ItemType.CPC_PREPAID ?
                        ApplicationMessages.M8042 :
                        ApplicationMessages.M5026,
                        "deliverySpec.productId", messages);
            }

            // D2PO without a chosen outlet id gives M7229. The destination itself may be null
            // here.
            if (optionMap.containsKey(ShippingConst.DELIVER_TO_POST_OFFICE) &&
                    (currentDS.getDestination() == null ||
                            currentDS.getDestination().getDeliverToPostOfficeId() == null)) {
                addMessage(ApplicationMessages.M7229, "d2poOptionOutlet", messages);
            }
        }

        return messages;
    }

    /**
     * Returns true for disabled or address-less entries, so validate pattern-checks only enabled
     * emails that carry an address.
     */
    private boolean isNotificationEmailValid(NotificationEmail notification) {
        if (!isNotificationEnabled(notification) || notification.getEmail() == null) {
            return true;
        }

        return EMAIL_PATTERN.matcher(notification.getEmail()).matches();
    }

    /**
     * Flags an asterisk anywhere in an enabled email; a disabled entry never triggers this.
     */
    private boolean isStarInNotificationEmail(NotificationEmail notification) {
        return isNotificationEnabled(notification) && notification.getEmail() != null && notification.getEmail().contains("*");
    }

    /**
     * Returns true when sender and destination fall in the same region. Atlantic provinces pair
     * with each other, and NU, NT and YT each pair only with themselves. Central and western
     * groups pair within themselves, and the postal-prefix pattern places an address in both. For
     * example, a sender in ON with postal code P7B... and a destination in MB fail the central
     * test on the destination, but the sender's prefix makes it western, so the result is true.
     * Province codes are compared case-sensitively.
     */
    private boolean allowedRegionalPrepaid(String destProv, String destPostalCode,
                                           String senderProvState, String senderPostalCode) {

        if (PREPAID_ATLANTIC_PROVS.contains(senderProvState) && PREPAID_ATLANTIC_PROVS.contains(destProv)) {
            return true;
        }

        if ("NU".equals(senderProvState) && "NU".equals(destProv)) {
            return true;
        }

        if ("NT".equals(senderProvState) && "NT".equals(destProv)) {
            return true;
        }

        if ("YT".equals(senderProvState) && "YT".equals(destProv)) {
            return true;
        }

        if (PREPAID_CENTRAL_PROVS.contains(senderProvState) ||
                PREPAID_CENTRAL_AND_WESTERN_REGION_POSTAL_CODE_PATTERN.matcher(senderPostalCode).matches()) {
            if (PREPAID_CENTRAL_PROVS.contains(destProv) ||
                    PREPAID_CENTRAL_AND_WESTERN_REGION_POSTAL_CODE_PATTERN.matcher(destPostalCode).matches()) {
                return true;
            }
        }

        if (PREPAID_WESTERN_PROVS.contains(senderProvState) ||
                PREPAID_CENTRAL_AND_WESTERN_REGION_POSTAL_CODE_PATTERN.matcher(senderPostalCode).matches()) {
            if (PREPAID_WESTERN_PROVS.contains(destProv) ||
                    PREPAID_CENTRAL_AND_WESTERN_REGION_POSTAL_CODE_PATTERN.matcher(destPostalCode).matches()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks each option against its OptionsSource details, then, in full validation, checks the
     * whole set against the options allowed for the product, country, contract and mailer. Details
     * are looked up under ShippingConst.CATEGORY whatever the request category, and the result is
     * dereferenced directly, so every code present needs details.
     */
    private void validateOptions(Set<Option> options, Map<OptionCode, Option> optionMap,
                                 Set<ProductFamily> productFamilies, DeliveryRequest deliveryRequest, RuleContext ruleContext, List<Message> messages) {
        ProductCategory category = deliveryRequest.getCategory();
        Destination destination = deliveryRequest.getDeliverySpec().getDestination();
        MailingAddress recipientAddr = (destination == null) ? null : destination.getRecipient();
        CountryCode countryCode = (recipientAddr == null) ? null : recipientAddr.getCountry();

        for (Option opt : options) {
            OptionCode optionCode = opt.getCode();
            String code = optionCode.toString();
            OptionDetails details = optionsSource.getOptionDetails(ShippingConst.CATEGORY, optionCode);
            BigDecimal optAmount = opt.getAmount();

            if (ruleContext == RuleContext.DR_VALIDATION) {
                // A true result from checkDecimals with a limit of 2 adds M2173 for this option's
                // amount.
                if (GenericValidationUtil.checkDecimals(optAmount, 2)) {
                    addMessage(ApplicationMessages.M2173, "OPTION_AMOUNT_" + code, messages);
                }

                // Prerequisites missing from the request are collected into a mutable set so the
                // exemptions below can remove entries. Each remaining code gives an M7050 naming
                // both codes.
                Set<OptionCode> missingPrereqs = details.getPreRequisiteOptionCodes()
                        .stream()
                        .filter(prereq -> !optionMap.containsKey(prereq))
                        .collect(Collectors.toSet());
                // Under the shipping category, SP-family products do not need the DC prerequisite.
                if (ShippingConst.CATEGORY.equals(category) &&
                        (productFamilies.contains(RuleConstants.FAM_INT_SP) || productFamilies.contains(RuleConstants.FAM_USA_SP))) {
                    missingPrereqs.remove(RuleConstants.OPTION_CODE_DC);
                }

                // COV options do not need REG.
                if (RuleConstants.OPTION_CODE_COV.equals(optionCode)) {
                    missingPrereqs.remove(RuleConstants.OPTION_CODE_REG);
                }

                for (OptionCode missing : missingPrereqs) {
                    addMessage(ApplicationMessages.M7050, "options", messages, code, missing.toString());
                }

                // Each conflicting option present gives M7051. If two options list each other as
                // conflicting, the pair is reported once from each side.
                Set<OptionCode> conflicts = details.getConflictingOptionCodes()
                        .stream()
                        .filter(optionMap::containsKey)
                        .collect(Collectors.toSet());

                for (OptionCode conflict : conflicts) {
                    addMessage(ApplicationMessages.M7051, "options", messages, code, conflict.toString());
                }
            }

            // An amount on D2PO, or on an option without the value-required flag, gives M9117 in
            // full validation and rating. A missing amount on any other value-required option
            // gives M1128, also in DR_MANDATORY. Both checks need a known destination country.
            if ((ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.RATING) &&
                    countryCode != null &&
                    optAmount != null &&
                    (ShippingConst.DELIVER_TO_POST_OFFICE.equals(optionCode) || !details.isValueRequired())) {
                addMessage(ApplicationMessages.M9117, "OPTION_AMOUNT_" + code, messages, code);
            }

            if ((ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.DR_MANDATORY || ruleContext == RuleContext.RATING) &&
                    countryCode != null &&
                    optAmount == null &&
                    !ShippingConst.DELIVER_TO_POST_OFFICE.equals(optionCode) &&
                    details.isValueRequired()) {
                addMessage(ApplicationMessages.M1128, "OPTION_AMOUNT_" + code, messages);
            }
        }

        if (ruleContext == RuleContext.DR_VALIDATION) {

            ProductId productId = deliveryRequest.getDeliverySpec().getProductId();
            ContractId contractId = deliveryRequest.getSettlementDetails().getContractId();
            CustomerId mailedBy = deliveryRequest.getMailedByCustomerId();

            // The allowed-option check needs product, country, contract and mailer, and is skipped
            // if any is null. Collecting into a set reports each disallowed code once.
            if (productId != null && countryCode != null && contractId != null && mailedBy != null) {
                Set<OptionCode> allowedOptionCodes =
                        getAllowedOptionCodes(productDetailsSource, optionsSource, productId, countryCode, contractId, mailedBy, category);
                Set<OptionCode> disallowed = options.stream().map(Option::getCode).filter(opt -> !allowedOptionCodes.contains(opt)).collect(Collectors.toSet());

                for (OptionCode notAllowed : disallowed) {
                    addMessage(ApplicationMessages.M1722, "options_" + notAllowed, messages,
                            notAllowed.toString());
                }
            }
        }
    }

    /**
     * Checks dimensions and weight against the product limitations and the item options the
     * product offers. Details and limitations come from validate and may be null; itemOptions is
     * then null and the option-based checks are skipped.
     */
    private void validatePhysicalCharacteristics(ProductDetails details, Limitations limitations, DeliveryRequest deliveryRequest, RuleContext ruleContext, List<Message> messages) {
        DeliverySpecification deliverySpec = deliveryRequest.getDeliverySpec();
        PhysicalCharacteristics physChar = deliverySpec.getItemSpecification().getPhysicalCharacteristics();
        BigDecimal length = physChar.getLength();
        BigDecimal width = physChar.getWidth();
        BigDecimal height = physChar.getHeight();
        BigDecimal weight = physChar.getWeight();
        ProductId productId = deliverySpec.getProductId();
        SettlementDetails settlementDetails = deliveryRequest.getSettlementDetails();
        ContractId contractId = settlementDetails.getContractId();
        CustomerId mailedBy = settlementDetails.getMailedByCustomer();
        MailingAddress mailingAddress = (deliverySpec.getDestination() == null) ? null : deliverySpec.getDestination().getRecipient();
        CountryCode countryCode = (mailingAddress == null) ? null : mailingAddress.getCountry();
        int drMode = ShippingValidationUtil.getDRMode(deliveryRequest);
        Set<OptionCode> itemOptions = details == null ? null :
            details.getItemOptions().stream().map(ProductOption::getOptionCode).collect(Collectors.toSet());

        if (ruleContext == RuleContext.DR_VALIDATION) {

            if (limitations != null) {
                BigDecimal maxDimensionsSum = limitations.getMaxDimensionsSum();
                // isLessBigDecimal(maxDimensionsSum, length + width + height) decides M1755; for
                // example, 40 + 30 + 20 = 90 is tested against the maximum sum.
                if (length != null && width != null && height != null && isLessBigDecimal(maxDimensionsSum, length.add(width).add(height))) {
                    addMessage(ApplicationMessages.M1755, "deliverySpec.itemSpecification.physicalCharacteristics.length", messages, String.valueOf(maxDimensionsSum));
                }
            }

            if (countryCode != null && productId != null && itemOptions != null) {
                // Oversized, unpackaged and mailing-tube items each need the matching option among
                // the product's item options.
                if (physChar.isOversized() && !itemOptions.contains(ShippingConst.OVERSIZED)) {
                    addMessage(ApplicationMessages.M7224, "deliverySpec.itemSpecification.physicalCharacteristics.oversized", messages);
                }

                if (physChar.isUnpackaged() && !itemOptions.contains(ShippingConst.UNPACKAGED_OPTION)) {
                    addMessage(ApplicationMessages.M7243, "deliverySpec.itemSpecification.physicalCharacteristics.unpackaged", messages);
                }
            }

            // Dimensions are tested with a decimal limit of 1 and weight with 3; the weight test
            // applies only in drMode 1 to 3.
            if (GenericValidationUtil.checkDecimals(length, 1)) {
                addMessage(ApplicationMessages.M2187, "deliverySpec.itemSpecification.physicalCharacteristics.length", messages);
            }

            if (GenericValidationUtil.checkDecimals(width, 1)) {
                addMessage(ApplicationMessages.M2187, "deliverySpec.itemSpecification.physicalCharacteristics.width", messages);
            }

            if (GenericValidationUtil.checkDecimals(height, 1)) {
                addMessage(ApplicationMessages.M2187, "deliverySpec.itemSpecification.physicalCharacteristics.height", messages);
            }

            if ((drMode == 1 || drMode == 2 || drMode == 3) && GenericValidationUtil.checkDecimals(weight, 3)) {
                addMessage(ApplicationMessages.M1117, "deliverySpec.itemSpecification.physicalCharacteristics.weight", messages);
            }
        }

        // Limit checks shared with rating. Each maximum uses strictly greater-than, so a length
        // equal to maxLength passes.
        if (ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.RATING) {

            if (limitations != null) {
                BigDecimal maxGirth = limitations.getMaxGirth();
                if (maxGirth != null && physChar.getGirth() != null &&
                        physChar.getGirth().compareTo(maxGirth) > 0) {
                    addMessage(ApplicationMessages.M1712, "deliverySpec.itemSpecification.physicalCharacteristics.length", messages);
                }

                 BigDecimal maxLength = limitations.getMaxLength();
                 if (maxLength != null && length != null && length.compareTo(maxLength) > 0) {
                     addMessage(ApplicationMessages.M2641, "deliverySpec.itemSpecification.physicalCharacteristics.length", messages, maxLength.toString());
                 }

                 BigDecimal maxWidth = limitations.getMaxWidth();
                 if (maxWidth != null && width != null && width.compareTo(maxWidth) > 0) {
                     addMessage(ApplicationMessages.M2642, "deliverySpec.itemSpecification.physicalCharacteristics.width", messages, maxWidth.toString());
                 }

                 BigDecimal maxHeight = limitations.getMaxHeight();
                 if (maxHeight != null && height != null &&
                         height.compareTo(maxHeight) > 0) {
                     addMessage(ApplicationMessages.M2643, "deliverySpec.itemSpecification.physicalCharacteristics.height", messages, maxHeight.toString());
                 }

                 BigDecimal minLength = limitations.getMinLength();
                 BigDecimal minWidth = limitations.getMinWidth();
                 BigDecimal minHeight = limitations.getMinHeight();
                 // The minimum checks pass the measured value first and the limit second to
                 // isLessBigDecimal, the reverse of the dimension-sum check.
                 if (isLessBigDecimal(length, minLength)) {
                     addMessage(ApplicationMessages.M1731, "deliverySpec.itemSpecification.physicalCharacteristics.length", messages);
                 }
                 if (isLessBigDecimal(width, minWidth)) {
                     addMessage(ApplicationMessages.M1731, "deliverySpec.itemSpecification.physicalCharacteristics.width", messages);
                 }
                 if (isLessBigDecimal(height, minHeight)) {
                     addMessage(ApplicationMessages.M1731, "deliverySpec.itemSpecification.physicalCharacteristics.height", messages);
                 }

                 BigDecimal maxWeight = limitations.getMaxWeight();
                 BigDecimal minWeight = limitations.getMinWeight();
                 // Weight limits apply only in drMode 1 to 3.
                 if (drMode == 1 || drMode == 2 || drMode == 3) {
                     if (maxWeight != null && physChar.getWeight() != null && physChar.getWeight().compareTo(maxWeight) > 0) {
                         WeightUnitOfMeasure wuom = limitations.getWeightUnitOfMeasure();
                         // For kg limitations, the message shows maxWeight divided by
                         // UnitsUtil.KG_TO_G; otherwise it shows maxWeight as stored. Both the
                         // limit and the unit name become message arguments.
                         BigDecimal limit = WeightUnitOfMeasure.kg.equals(wuom) ? maxWeight.divide(UnitsUtil.KG_TO_G) : maxWeight;
                         addMessage(ApplicationMessages.M7007, "deliverySpec.itemSpecification.physicalCharacteristics.weight",
                                 messages, limit.toString(), wuom.toString());
                     }

                     if (isLessBigDecimal(physChar.getWeight(), minWeight)) {
                         addMessage(ApplicationMessages.M1714, "deliverySpec.itemSpecification.physicalCharacteristics.weight", messages);
                     }
                 }
            }

            if (countryCode != null && productId != null && physChar.isMailingTube() && itemOptions != null &&
                    !itemOptions.contains(ShippingConst.MAILING_TUBE_OPTION)) {
                addMessage(ApplicationMessages.M7281, "deliverySpec.itemSpecification.physicalCharacteristics.mailingTube",
                        messages);
            }
        }

        if (ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.DR_MANDATORY || ruleContext == RuleContext.RATING) {
            // Dimensions are all-or-nothing: length 30, width null and height 10 give one M1164 on
            // width, while all three null give none.
            if ((length == null || width == null || height == null) &&
                    !(length == null && width == null && height == null)) {
                if (length == null) {
                    addMessage(ApplicationMessages.M1164, "deliverySpec.itemSpecification.physicalCharacteristics.length", messages);

                }
                if (width == null) {
                    addMessage(ApplicationMessages.M1164, "deliverySpec.itemSpecification.physicalCharacteristics.width", messages);
                }
                if (height == null) {
                    addMessage(ApplicationMessages.M1164, "deliverySpec.itemSpecification.physicalCharacteristics.height", messages);
                }
            }
        }

        // Weight presence is checked in every listed context, including PRICE_SHOPPING.
        if (ruleContext == RuleContext.DR_VALIDATION ||
                ruleContext == RuleContext.DR_MANDATORY ||
                ruleContext == RuleContext.RATING ||
                ruleContext == RuleContext.PRICE_SHOPPING) {
            SourceApp sourceApp = deliveryRequest.getSourceApp();
            // A null or zero weight in drMode 1 to 3 gives M1163, except for CATEGORY_OPEN_RETURN
            // requests and for CATEGORY_AUTH_RETURN requests from CPO, EXT or PULSE. compareTo
            // makes 0.000 count as zero.
            if ((!RuleConstants.CATEGORY_AUTH_RETURN.equals(deliveryRequest.getCategory()) ||
                    (sourceApp != SourceApp.CPO && sourceApp != SourceApp.EXT && sourceApp != SourceApp.PULSE)) &&
                    !RuleConstants.CATEGORY_OPEN_RETURN.equals(deliveryRequest.getCategory()) &&
                    (physChar.getWeight() == null || BigDecimal.ZERO.compareTo(physChar.getWeight()) == 0) &&
                    (drMode == 1 || drMode == 2 || drMode == 3) ) {
                    addMessage(ApplicationMessages.M1163, "deliverySpec.itemSpecification.physicalCharacteristics.weight", messages);
            }
        }
    }

    /**
     * Validates the customs summary and its detail lines; validate calls it only for non-Canadian
     * destinations. Full validation checks values and formats, while DR_VALIDATION and
     * DR_MANDATORY both run the presence checks. The detail list is streamed directly, so it must
     * not be null.
     */
    private void validateCustomsSummary(CustomsSummary customsSummary, DeliverySpecification deliverySpec,
                                        int drMode, SourceApp sourceApp, ProductCategory category,
                                        RuleContext ruleContext, List<Message> messages) {
        String currency = customsSummary.getCurrency();
        BigDecimal cadConversionRate = customsSummary.getCadConversionRate();
        List<CustomsDetail> customsDetailList = customsSummary.getCustomsDetailList();
        ProductId productId = deliverySpec.getProductId();
        Set<ProductFamily> productFamilies = ProductFamily.getFamiliesForProduct(productId);
        PhysicalCharacteristics physChars = deliverySpec.getItemSpecification().getPhysicalCharacteristics();
        String reasonForExportCode = customsSummary.getReasonForExportCode();

        if (ruleContext == RuleContext.DR_VALIDATION) {

            // A blank or unrecognised currency gives M7322. In full validation, a blank currency
            // also gets M1150 from the presence block below.
            if (isBlank(currency) || !GenericValidationUtil.isValidCurrency(currencySource, currency)) {
                addMessage(ApplicationMessages.M7322, "deliverySpec.itemSpecification.customsSummary.currency", messages);
            }

            // A supplied rate for a non-CAD currency must pass isValidCurrencyConversionRate. A
            // missing rate is left to the M7031 check.
            if (!isBlank(currency) && !"CAD".equals(currency) &&
                    cadConversionRate != null &&
                    !GenericValidationUtil.isValidCurrencyConversionRate(cadConversionRate)) {
                addMessage(ApplicationMessages.M7197, "deliverySpec.itemSpecification.customsSummary.cadConversionRate", messages);
            }



            // More than eight detail lines is refused for small packet and for tracked packet
            // families, each with its own message.
            if (CollectionUtils.containsAny(productFamilies, FAM_SMALL_PACKET) && customsDetailList.size() > 8) {
                addMessage(ApplicationMessages.M7041, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            if (CollectionUtils.containsAny(productFamilies, FAM_TRACKED_PACKET) && customsDetailList.size() > 8) {
                addMessage(ApplicationMessages.M7252, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            BigDecimal weight = physChars.getWeight();
            if ((drMode == 1 || drMode == 2 || drMode == 3) && weight != null) {
                // Sums quantity times the detail's own unit weight, skipping lines without one. 2
                // × 0.5 plus 1 × 1.2 gives 2.2, which exceeds a parcel weight of 2.0 and adds
                // M2700; equal weights pass.
                BigDecimal customsWeight = customsDetailList.stream()
                        .filter(item -> item.getUnitWeight() != null)
                        .map(item -> BigDecimal.valueOf(item.getQuantity())
                                .multiply(item.getUnitWeight()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                if (customsWeight.compareTo(weight) > 0) {
                    addMessage(ApplicationMessages.M2700, "deliverySpec.itemSpecification.physicalCharacteristics.weight", messages);
                }
            }

            // Non-blank HS codes must match HS_CODE_PATTERN. Any number of bad lines produce a
            // single M7048 for the whole list.
            if (customsDetailList.stream()
                    .map(detail -> detail.getSpecification().getHsTarifCode())
                    .filter(hsCode -> !isBlank(hsCode))
                    .anyMatch(hsCode -> !HS_CODE_PATTERN.matcher(hsCode).matches())) {
                addMessage(ApplicationMessages.M7048, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            // GIF is flagged even though it is in REASONS_FOR_EXPORT. An unknown non-blank code is
            // flagged by the next check.
            if ("GIF".equals(reasonForExportCode)) {
                addMessage(ApplicationMessages.M7088, "deliverySpec.itemSpecification.customsSummary.reasonForExportCode", messages);
            }

            if (!isBlank(reasonForExportCode) &&
                    !REASONS_FOR_EXPORT.contains(reasonForExportCode)) {
                addMessage(ApplicationMessages.M7088, "deliverySpec.itemSpecification.customsSummary.reasonForExportCode", messages);
            }

            // The per-line checks here and below each add at most one message for the whole list:
            // blank description, Canadian origin without a province, missing or non-positive
            // value, missing or non-positive unit weight, and non-positive quantity.
            if (customsDetailList.stream()
                    .map(detail -> detail.getSpecification().getDescription())
                    .anyMatch(StringUtils::isBlank)) {
                addMessage(ApplicationMessages.M1303, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            if (customsDetailList.stream()
                    .map(CustomsDetail::getSpecification)
                    .filter(spec -> CountryCode.CANADA.equals(spec.getCountryOfOrigin()))
                    .anyMatch(spec -> isBlank(spec.getProvinceOfOrigin()))) {
                addMessage(ApplicationMessages.M2690, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            if (customsDetailList.stream()
                    .map(detail -> detail.getSpecification().getCustomsValue())
                    .anyMatch(value -> value == null || value.compareTo(BigDecimal.ZERO) <= 0)) {
                addMessage(ApplicationMessages.M1304, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            if (customsDetailList.stream()
                    .map(detail -> detail.getSpecification().getUnitWeight())
                    .anyMatch(unitWeight -> unitWeight == null || unitWeight.compareTo(BigDecimal.ZERO) <= 0)) {
                addMessage(ApplicationMessages.M7027, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            if (customsDetailList.stream()
                    .map(CustomsDetail::getQuantity)
                    .anyMatch(quantity -> quantity <= 0)) {
                addMessage(ApplicationMessages.M7094, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            // ITMATT text checks run only for BDT or an unset source app. HS codes lose their dots
            // first, so "1234.56" becomes "123456", which isSequential treats as a run and flags
            // with M7336.
            if (sourceApp == null || sourceApp == SourceApp.BDT) {
                List<String> hsCodeList = customsDetailList.stream()
                        .map(detail -> detail.getSpecification().getHsTarifCode())
                        .filter(hsCode -> !isBlank(hsCode))
                        .map(hsCode -> hsCode.replace(".", ""))
                        .collect(Collectors.toList());

                for (String hsCode : hsCodeList) {
                    validateFieldsForITMATT(hsCode, "deliverySpec.itemSpecification.customsSummary.customsDetailList", ITMATTFieldName.HS_TARIFF_CODE, messages);
                }

                // Only lines with a positive quantity are checked. A blank description gets M7341
                // through the empty-value branch of validateFieldsForITMATT.
                List<String> descriptionList = customsDetailList.stream().filter(cd -> (cd.getQuantity() > 0))
                        .map(cd -> cd.getSpecification().getDescription())
                        .collect(Collectors.toList());
                for (String description : descriptionList) {
                    validateFieldsForITMATT(description, "deliverySpec.itemSpecification.customsSummary.customsDetailList", ITMATTFieldName.CUSTOMS_DESCRIPTION, messages);
                }
            }
        }

        // Presence checks shared with DR_MANDATORY.
        if (ruleContext == RuleContext.DR_VALIDATION || ruleContext == RuleContext.DR_MANDATORY) {

            if (isBlank(currency)) {
                addMessage(ApplicationMessages.M1150, "deliverySpec.itemSpecification.customsSummary.currency", messages);
            }

            // A non-CAD currency needs a non-zero rate, and compareTo treats 0.00 as zero. An
            // empty but non-null currency also reaches this check.
            if (currency != null && !"CAD".equals(currency) &&
                    (cadConversionRate == null || cadConversionRate.compareTo(BigDecimal.ZERO) == 0)) {
                addMessage(ApplicationMessages.M7031, "deliverySpec.itemSpecification.customsSummary.cadConversionRate", messages);
            }

            // At least one line must be complete: a description, positive value, positive unit
            // weight, positive quantity, and a province when the origin is Canada. Unlike the
            // earlier province check, this one only needs the province to be non-null.
            if (customsDetailList.isEmpty() ||
                    customsDetailList.stream().noneMatch(o -> {
                        ContentSpecification contentSpec = o.getSpecification();
                        return
                                !isBlank(contentSpec.getDescription()) &&
                                        contentSpec.getCustomsValue() != null && contentSpec.getCustomsValue().compareTo(BigDecimal.ZERO) > 0 &&
                                        contentSpec.getUnitWeight() != null && contentSpec.getUnitWeight().compareTo(BigDecimal.ZERO) > 0 &&
                                        o.getQuantity() > 0 &&
                                        (!CountryCode.CANADA.equals(contentSpec.getCountryOfOrigin()) || (CountryCode.CANADA.equals(contentSpec.getCountryOfOrigin()) && contentSpec.getProvinceOfOrigin() != null));
                    })) {

                addMessage(ApplicationMessages.M1151, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            // For commercial-customs-cleared products, every line needs a unit of measure, an HS
            // code and a country of origin.
            if (productId != null &&
                customsDetailList.stream()
                    .map(CustomsDetail::getSpecification)
                    .anyMatch(contentSpec -> isBlank(contentSpec.getCustomsUnitOfMeasure()) ||
                            isBlank(contentSpec.getHsTarifCode()) ||
                            contentSpec.getCountryOfOrigin() == null) &&
                productAvailablitySource.isCommercialCustomsCleared(category,productId)) {
                addMessage(ApplicationMessages.M7276, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }

            // OTH needs a trimmed reasonForExport of at least four characters; "abc" fails, and a
            // null text counts as length 0.
            if (isBlank(reasonForExportCode)) {
                addMessage(ApplicationMessages.M7088, "deliverySpec.itemSpecification.customsSummary.reasonForExportCode", messages);
            } else if ("OTH".equals(reasonForExportCode) && StringUtils.length(StringUtils.trim(customsSummary.getReasonForExport())) < 4) {
                addMessage(ApplicationMessages.M7088, "deliverySpec.itemSpecification.customsSummary.reasonForExport", messages);
            }

            // When the sender pays duties, the prepaid amount must be present and not negative;
            // zero is accepted.
            if (Boolean.TRUE.equals(customsSummary.getDutiesPaidBySender()) && (customsSummary.getAmountDutiesPrepaid() == null || customsSummary.getAmountDutiesPrepaid().compareTo(BigDecimal.ZERO) < 0)) {
                addMessage(ApplicationMessages.M7275, "deliverySpec.itemSpecification.customsSummary.amountDutiesPrepaid", messages);
            }

            // Commercial-customs-cleared products must state whether the sender pays duties.
            if (productId != null && customsSummary.getDutiesPaidBySender() == null &&
                    productAvailablitySource.isCommercialCustomsCleared(category,productId)) {
                addMessage(ApplicationMessages.M7277, "deliverySpec.itemSpecification.customsSummary.dutiesPaidBySender", messages);
            }

            // Non-null units outside CUSTOMS_UNITS give M7333, including an empty string.
            if (productId != null &&
                customsDetailList.stream()
                    .map(CustomsDetail::getSpecification)
                    .map(ContentSpecification::getCustomsUnitOfMeasure)
                    .filter(Objects::nonNull)
                    .anyMatch(unit -> !CUSTOMS_UNITS.contains(unit))) {
                addMessage(ApplicationMessages.M7333, "deliverySpec.itemSpecification.customsSummary.customsDetailList", messages);
            }
        }
    }

    /**
     * Checks the recipient, sender and return addresses. Format checks run in full validation and
     * presence checks are shared with DR_MANDATORY. The addresses are then handed to
     * DRAddressValidator according to context, source app and category.
     */
    private void validateAddress(DeliveryRequest deliveryRequest, int drMode, RuleContext ruleContext, List<Message> messages) {
        SourceApp sourceApp = deliveryRequest.getSourceApp();
        ProductCategory category = deliveryRequest.getCategory();
        Destination destination = deliveryRequest.getDeliverySpec().getDestination();
        MailingAddress recipientAddr = (destination == null) ? null : destination.getRecipient();
        MailingAddress senderAddr = deliveryRequest.getDeliverySpec().getSender();
        DeliverySpecification returnSpec = deliveryRequest.getReturnSpec();
        Destination returnDestination = (returnSpec == null) ? null : returnSpec.getDestination();
        MailingAddress returnRecipientAddr = (returnDestination == null) ? null : returnDestination.getRecipient();
        String name = (recipientAddr == null) ? null : recipientAddr.getName();
        String company = (recipientAddr == null) ? null : recipientAddr.getCompany();
        String address1 = (recipientAddr == null) ? null : recipientAddr.getAddress1();
        String address2 = (recipientAddr == null) ? null : recipientAddr.getAddress2();
        String city = (recipientAddr == null) ? null : recipientAddr.getCity();
        String provState = (recipientAddr == null) ? null : recipientAddr.getProvState();
        String postalZipCode = (recipientAddr == null) ? null : recipientAddr.getPostalZipCode();
        CountryCode countryCode = (recipientAddr == null) ? null : recipientAddr.getCountry();
        String phoneNumber = (recipientAddr == null) ? null : recipientAddr.getPhoneNumber();



        if (ruleContext == DR_VALIDATION) {

            CountryCode senderCountryCode = (senderAddr == null) ? null :
                    senderAddr.getCountry();
            // When a sender country is given, it must be Canada.
            if (senderCountryCode != null && !CountryCode.CANADA.equals(senderCountryCode)) {
                addMessage(ApplicationMessages.M8048, "deliverySpec.sender", messages);
            }

            if (CountryCode.CANADA.equals(countryCode)) {
                // drMode 1, 2 and 4 use GenericValidationUtil.isPostalCodeValid and include the
                // bad code in M5024.
                if ((drMode == 1 || drMode == 2 || drMode == 4) && !StringUtils.isBlank(postalZipCode)
                        && !GenericValidationUtil.isPostalCodeValid(postalZipCode))
                    addMessage(
                            ApplicationMessages.M5024,
                            "deliverySpec.destination.recipient.postalZipCode",
                            messages,
                            postalZipCode);
                // drMode 3 accepts a full postal code, or a bare three-character prefix that is
                // not in RURAL_FSA_PATTERN: "M5V" passes, while "A0K" and "M5V1" give M7052.
                if (drMode == 3 && !StringUtils.isBlank(postalZipCode)
                        && !POSTAL_CODE_PATTERN.matcher(postalZipCode).matches()) {
                    if (FSA_PATTERN.matcher(postalZipCode).matches()) {
                        if (RURAL_FSA_PATTERN.matcher(postalZipCode).matches()) {
                            addMessage(ApplicationMessages.M7052, "deliverySpec.destination.recipient.postalZipCode", messages);
                        }
                    } else {
                        addMessage(ApplicationMessages.M7052, "deliverySpec.destination.recipient.postalZipCode", messages);
                    }
                }
                // drMode 5 works the same way, but only K1A is refused as a bare prefix, with
                // M7053.
                if (drMode == 5 && !StringUtils.isBlank(postalZipCode)
                        && !POSTAL_CODE_PATTERN.matcher(postalZipCode).matches()) {
                    if (FSA_PATTERN.matcher(postalZipCode).matches()) {
                        if (K1A_FSA_PATTERN.matcher(postalZipCode).matches()) {
                            addMessage(ApplicationMessages.M7053, "deliverySpec.destination.recipient.postalZipCode", messages);
                        }
                    } else {
                        addMessage(ApplicationMessages.M7053, "deliverySpec.destination.recipient.postalZipCode", messages);
                    }
                }
                // When a mailing date is present, the code must be valid on that date, and the
                // recipient province must equal the one PostalCodeSource returns for it; provState
                // is compared exactly, case included.
                if (postalZipCode != null) {
                    Date shipDate = deliveryRequest.getSettlementDetails().getMailingDate();
                    if (shipDate != null) {
                        if (!postalCodeSource.isValidPostalCode(postalZipCode, shipDate)) {
                            addMessage(ApplicationMessages.M1740, "deliverySpec.destination.recipient.postalZipCode", messages);
                        }

                        if (provState != null && !provState.equals(postalCodeSource.getProvinceForFSA(postalZipCode, shipDate))) {
                            addMessage(ApplicationMessages.M2653, "deliverySpec.destination.recipient.postalZipCode", messages);
                        }
                    }
                }
            } else if (countryCode != null) {
                // Outside Canada, a null phone is accepted, a blank one is refused, and a leading
                // plus selects which pattern applies.
                if (phoneNumber == null) {
                    // do nothing
                } else if (isBlank(phoneNumber)) {
                    addMessage(ApplicationMessages.M7321, "deliverySpec.destination.recipient.phoneNumber", messages);
                } else if (phoneNumber.startsWith("+")) {
                    if (!INTL_PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches()) {
                        addMessage(ApplicationMessages.M7321, "deliverySpec.destination.recipient.phoneNumber", messages);
                    }
                } else {
                    if (!PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches()) {
                        addMessage(ApplicationMessages.M7321, "deliverySpec.destination.recipient.phoneNumber", messages);
                    }
                }
            }

            // ITMATT text checks on the recipient fields run only for BDT or an unset source app
            // and a non-Canadian destination. ZIP and phone values skip some checks inside
            // validateFieldsForITMATT.
            if (ruleContext == DR_VALIDATION && (sourceApp == null || sourceApp == SourceApp.BDT) &&
                    countryCode != null && !CountryCode.CANADA.equals(countryCode)) {
                validateFieldsForITMATT(name, "deliverySpec.destination.recipient.name", ITMATTFieldName.NAME, messages);
                validateFieldsForITMATT(company, "deliverySpec.destination.recipient.company", ITMATTFieldName.COMPANY, messages);
                validateFieldsForITMATT(address1, "deliverySpec.destination.recipient.address1", ITMATTFieldName.ADDRESS_LINE1, messages);
                validateFieldsForITMATT(address2, "deliverySpec.destination.recipient.address2", ITMATTFieldName.ADDRESS_LINE2, messages);
                validateFieldsForITMATT(city, "deliverySpec.destination.recipient.city", ITMATTFieldName.CITY, messages);
                validateFieldsForITMATT(postalZipCode, "deliverySpec.destination.recipient.postalZipCode", ITMATTFieldName.ZIP, messages);
                validateFieldsForITMATT(phoneNumber, "deliverySpec.destination.recipient.phoneNumber", ITMATTFieldName.CONTACT_PHONE, messages);
            }
        }

        if (ruleContext == DR_VALIDATION || ruleContext == RuleContext.DR_MANDATORY) {

            // Non-Canadian recipients in drMode 3 need address1, and in modes other than 2 and 5
            // they need a name or a company.
            if (countryCode != null && !CountryCode.CANADA.equals(countryCode)) {
                if (drMode == 3 && isBlank(address1)) {
                    addMessage(ApplicationMessages.M7278, "deliverySpec.destination.recipient.address1", messages);
                }

                if (drMode != 5 && drMode != 2 && isBlank(name) && isBlank(company)) {
                    addMessage(ApplicationMessages.M7282, "deliverySpec.destination.recipient.name", messages);
                }
            }

            // USA recipients in drMode 3 also need a city.
            if (CountryCode.USA.equals(countryCode) && drMode == 3 && StringUtils.isBlank(city)) {
                addMessage(ApplicationMessages.M7278, "deliverySpec.destination.recipient.city", messages);
            }

            // Every request except CATEGORY_OPEN_RETURN needs a sender with address1, city,
            // province, country and postal code. Any number of missing parts give a single M7131.
            if (!RuleConstants.CATEGORY_OPEN_RETURN.equals(category) && (
                    senderAddr == null || isBlank(senderAddr.getAddress1()) ||
                    isBlank(senderAddr.getCity()) ||
                    isBlank(senderAddr.getProvState()) ||
                    senderAddr.getCountry() == null || isBlank(senderAddr.getCountry().toString()) ||
                    isBlank(senderAddr.getPostalZipCode()))) {
                addMessage(ApplicationMessages.M7131, "deliverySpec.sender", messages);
            }

            // EXT and PULSE requests in shipping categories need a sender company.
            if (SHIPPING_CATEGORIES.contains(category) && (sourceApp == SourceApp.EXT || sourceApp == SourceApp.PULSE) &&
                    (senderAddr == null || StringUtils.isBlank(senderAddr.getCompany()))) {
                addMessage(ApplicationMessages.M8046, "deliverySpec.sender.company", messages);
            }
        }

        if (ADDR_CHECK_CONTEXTS.contains(ruleContext)) {
            addressValidator.validate(recipientAddr, deliveryRequest, ruleContext, "deliverySpec.destination.recipient", messages);
        }

        // The sender is validated in any of three cases: a listed context with a listed source
        // app; full validation of a shipping category with a Canadian sender that has a postal
        // code and province; or full validation of CATEGORY_AUTH_RETURN. && binds tighter than ||,
        // so the first two tests form one case.
        if (ADDR_CHECK_CONTEXTS.contains(ruleContext) && ADDR_CHECK_SOURCE_APPS.contains(deliveryRequest.getSourceApp()) ||
                (SHIPPING_CATEGORIES.contains(category) && ruleContext == DR_VALIDATION && senderAddr != null &&
                        CountryCode.CANADA.equals(senderAddr.getCountry()) &&
                        senderAddr.getPostalZipCode() != null &&
                        senderAddr.getProvState() != null) ||
                (RuleConstants.CATEGORY_AUTH_RETURN.equals(category) && ruleContext == DR_VALIDATION)) {

            addressValidator.validate(senderAddr, deliveryRequest, ruleContext, "deliverySpec.sender", messages);
        }

        // The return recipient is validated only for listed contexts and source apps, and may be
        // null when there is no return spec.
        if (ADDR_CHECK_CONTEXTS.contains(ruleContext) && ADDR_CHECK_SOURCE_APPS.contains(deliveryRequest.getSourceApp())) {

            addressValidator.validate(returnRecipientAddr, deliveryRequest, ruleContext,
                    "returnSpec.destination.recipient", messages);
        }
    }

    /**
     * Applies handling-preference requirements for references, additional address info and return
     * labels. handlingPreferences and the reference are dereferenced, so both must be present;
     * validate calls this only in full validation and DR_MANDATORY.
     */
    private void validateHandlingPref(HandlingPreferences handlingPreferences,
                                      MailingAddress destAddress, DeliverySpecification currentDS,
                                      DeliverySpecification returnSpec, RuleContext ruleContext,
                                      List<Message> messages) {

        DeliverySpecReference dsRef = currentDS.getReference();
        CountryCode countryCode = (destAddress == null) ? null : destAddress.getCountry();
        CustomerLabelType labelType = currentDS.getItemSpecification().getCustomerLabelType();
        String costCentre = (dsRef.getCostCentre() == null) ? null : dsRef.getCostCentre().toString();

        if (handlingPreferences.isCostCenterRequired() && isBlank(costCentre)) {
            addMessage(ApplicationMessages.M1236, "deliverySpec.reference.costCentre", messages);
        }

        if (handlingPreferences.isOrderIdRef1Required() && isBlank(dsRef.getCustomerRef1())) {
            addMessage(ApplicationMessages.M7085, "deliverySpec.reference.customerRef1", messages);
        }

        // A non-null countryCode implies a non-null destAddress here, so getAdditionalInfo is
        // reached only when an address exists.
        if (labelType == CustomerLabelType.NO_LABEL &&
                handlingPreferences.isAdditionalAddressRequired() &&
                countryCode != null && isBlank(destAddress.getAdditionalInfo())) {

            addMessage(ApplicationMessages.M1625,
                    "deliverySpec.destination.recipient.additionalInfo", messages);
        }

        // A requested return label needs a return address with address1 and a return product. A
        // Canadian return postal code, when given, must fit POSTAL_CODE_PATTERN.
        if (handlingPreferences.isReturnLabelRequested()) {

            Destination returnDestination = (returnSpec == null) ? null : returnSpec.getDestination();
            MailingAddress returnAddress = (returnDestination == null) ? null : returnDestination.getRecipient();
            CountryCode returnCountryCode =  (returnAddress == null) ? null : returnAddress.getCountry();
            String returnPostalCode =   (returnAddress==null)? null :returnAddress.getPostalZipCode();
            if (returnAddress == null || isBlank(returnAddress.getAddress1())) {
                addMessage(ApplicationMessages.M7131, "returnSpec.destination.recipient", messages);
            }
            if (returnSpec == null || returnSpec.getProductId() == null) {
                addMessage(ApplicationMessages.M5026, "returnSpec.productId", messages);
            }

            if (CountryCode.CANADA.equals(returnCountryCode) &&
                    !StringUtils.isBlank(returnPostalCode)) {
                if (!POSTAL_CODE_PATTERN.matcher(returnPostalCode).matches()) {
                    addMessage(ApplicationMessages.M5025,
                            "returnSpec.destination.recipient.postalZipCode", messages,
                            returnPostalCode);
                }
            }

        }
    }

    /**
     * A null entry counts as disabled.
     */
    private boolean isNotificationEnabled(final NotificationEmail notificationEmail) {
        return notificationEmail != null && notificationEmail.isNotificationEnabled();
    }

    /**
     * Null input counts as valid content.
     */
    private boolean isEmInvalidContent(String str) {
        return str != null && EM_INVALID_CHARS.matcher(str).matches();
    }

    /**
     * Adds the pricing result's due amount to the option amount. A null amount counts as 0 and a
     * missing pricing result adds 0, so 100.00 plus 12.50 due gives 112.50.
     */
    BigDecimal getAmountPlusShipping(Option option, final PricingResult pr) {
        BigDecimal amount = option.getAmount();
        BigDecimal shippingCosts = BigDecimal.ZERO;
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        if (pr != null) {
            shippingCosts = pr.getDueAmount();
        }
        return amount.add(shippingCosts);
    }

    /**
     * Reads the nine characters after a two-character prefix: the first eight are weighted 8, 6,
     * 4, 2, 3, 5, 9, 7 and the ninth is the check digit. The sum mod 11 maps 0 to 5, 1 to 0 and
     * any other r to 11 − r. For "AA123456785CA", 1·8 + 2·6 + 3·4 + 4·2 + 5·3 + 6·5 + 7·9 + 8·7 =
     * 204, 204 mod 11 = 6 and 11 − 6 = 5, which matches. Needs at least 11 characters.
     */
    public static boolean isItemIdMod11(String itemId) {
        int[] digs = new int[9];
        for (int i = 2; i < 11; i++) {
            digs[i - 2] = Character.getNumericValue(itemId.charAt(i));
        }
        int sum = digs[0] * 8 + digs[1] * 6 + digs[2] * 4 + digs[3] * 2 +
                digs[4] * 3 + digs[5] * 5 + digs[6] * 9 + digs[7] * 7;

        int remainder = sum % 11;
        if (remainder == 0) {
            remainder = 5;
        } else if (remainder == 1) {
            remainder = 0;
        } else {
            remainder = 11 - remainder;
        }

        return remainder == digs[8];
    }

    /**
     * Checks a twelve-digit string: the first eleven digits are weighted 3, 1, 7 in a repeating
     * cycle, and the sum mod 11, with 10 mapped to 0, must equal the twelfth digit. "123456789012"
     * sums to 178, and 178 mod 11 = 2 matches. Fewer than twelve characters throws
     * ArrayIndexOutOfBoundsException; extra characters are ignored.
     */
    public static boolean isItemIdFedExMod11(String itemId) {
        int[] ints = new int[itemId.length()];

        for (int i = 0; i < itemId.length(); i++) {
            ints[i] = Character.getNumericValue(itemId.charAt(i));
        }
        int sum = ints[0] * 3 + ints[1] * 1 + ints[2] * 7 + ints[3] * 3 + ints[4] * 1 +
                ints[5] * 7 + ints[6] * 3 + ints[7] * 1 + ints[8] * 7 + ints[9] * 3 + ints[10] * 1;

        int remainder = sum % 11;
        if (remainder == 10) {
            remainder = 0;
        }

        return remainder == ints[11];
    }

    /**
     * Returns true when the source returns an outlet, and false when it returns null or throws any
     * exception, so a failed lookup reads as closed.
     */
    private boolean isRetailOutletOpen(RetailOutletSource retailOutletSource, OutletId outletId) {
        try {
            RetailOutlet outlet = retailOutletSource.getOutlet(outletId);
            if (outlet == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // ITMATT fields validation methods
    boolean isSingleCharOnly(String fieldValue) {
        // Called only with non-empty trimmed values from validateFieldsForITMATT, so length 1
        // means exactly one character.
        return fieldValue.length() == 1;
    }

    /**
     * Needs at least two characters: "AAA" gives true and "A" gives false.
     */
    boolean isAllSameCharacters(String fieldValue) {
        if (fieldValue.length() >= 2) {
            for (int i = 1; i < fieldValue.length(); i++) {
                if (fieldValue.charAt(i) != fieldValue.charAt(0)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when each character's code is one above the previous one: "ABC" and "123" give true,
     * while "ABD" and "A" give false.
     */
    boolean isSequential(String fieldValue) {
        if (fieldValue.length() >= 2) {
            for (int i = 0; i < fieldValue.length() - 1; i++) {
                char currentChar = fieldValue.charAt(i);
                char nextChar = fieldValue.charAt(i + 1);
                if (currentChar + 1 != nextChar) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The mirror of isSequential: "CBA" and "321" give true, and single characters give false.
     */
    boolean isReverseSequential(String fieldValue) {
        if (fieldValue.length() >= 2) {
            for (int i = 0; i < fieldValue.length() - 1; i++) {
                char currentChar = fieldValue.charAt(i);
                char nextChar = fieldValue.charAt(i + 1);
                if (nextChar + 1 != currentChar) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * StringUtils.isNumeric accepts Unicode digits but rejects signs and decimal points, so "12.5"
     * is not numbers-only.
     */
    boolean isOnlyNumbers(String fieldValue) {
        return StringUtils.isNumeric(fieldValue);
    }

    boolean isOnlySpecialCharacters(String fieldValue) {
        return ONLY_SPECIAL_CHARACTERS_PATTERN.matcher(fieldValue).matches();
    }

    boolean isOnlySpecialCharsAndNumbersOrBoth(String fieldValue) {
        return ONLY_NUMBER_AND_SPECIAL_CHARACTERS_PATTERN.matcher(fieldValue).matches();
    }

    boolean isInvalidWord(String fieldValue) {
        return INVALID_WORDS_TERMS.contains(fieldValue);
    }

    boolean isInvalidContent(String fieldValue) {
        return INVALID_CONTENT_DESCRIPTIONS.contains(fieldValue);
    }

    /**
     * Flags any character above 0xFF, control characters below 0x20 (tab included), the range 0x7F
     * to 0x9F, and 0xBF. An empty string returns false.
     */
    boolean containsNonISO_8859_1(String fieldValue) {
        for (int i = 0; i < fieldValue.length(); i++) {
            char c = fieldValue.charAt(i);
            if (c > 0xFF || c == 0xBF || c < 0x20 || (c > 0x7E && c < 0xA0)) {
                return true;
            }
        }
        return false;
    }

    // ITMATT fields validation
    public void validateFieldsForITMATT(String fieldValue, String propertyName, ITMATTFieldName itmattFieldName, List<Message> messages){
        String fieldName = itmattFieldName.getTokenName();
        String trimFieldValue = StringUtils.trim(fieldValue);

        if (StringUtils.length(trimFieldValue) == 0) {
            if (itmattFieldName == ITMATTFieldName.CUSTOMS_DESCRIPTION) {
                addMessage(ApplicationMessages.M7341, propertyName, messages);
            }
            return;
        }

        String trimUpperCaseFieldValue = trimFieldValue.toUpperCase();

        // A single character such as "5" for NAME gives M7334, and also M7337 from the numbers
        // branch below.
        if (isSingleCharOnly(trimUpperCaseFieldValue)) {
            addMessage(ApplicationMessages.M7334, propertyName, messages, fieldName);
        }
        // ZIP values skip the repeated-character and sequence checks.
        if (itmattFieldName != ITMATTFieldName.ZIP) {
            if (isAllSameCharacters(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7335, propertyName, messages, fieldName);
            }
            if (isSequential(trimUpperCaseFieldValue) || isReverseSequential(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7336, propertyName, messages, fieldName);
            }
        }
        // ZIP, phone and HS code values get only the special-characters check. Other fields get at
        // most one of numbers-only, special-only or no-letters, tried in that order; "12-34"
        // reaches the third and gives M7339.
        if (ZIP_PHONE_HSCODE.contains(itmattFieldName)) {
            if (isOnlySpecialCharacters(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7338, propertyName, messages, fieldName);
            }
        } else {
            if (isOnlyNumbers(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7337, propertyName, messages, fieldName);
            } else if (isOnlySpecialCharacters(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7338, propertyName, messages, fieldName);
            } else if (isOnlySpecialCharsAndNumbersOrBoth(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7339, propertyName, messages, fieldName);
            }
        }
        if (isInvalidWord(trimUpperCaseFieldValue)) {
            // The untrimmed original value is passed as the message argument.
            addMessage(ApplicationMessages.M7340, propertyName, messages, fieldName, fieldValue);
        }
        // Descriptions need four or more characters and must not be a generic term; "BOX" and
        // "GOODS" both give M7341.
        if (itmattFieldName == ITMATTFieldName.CUSTOMS_DESCRIPTION) {
            if (trimUpperCaseFieldValue.length() < 4 || isInvalidContent(trimUpperCaseFieldValue)) {
                addMessage(ApplicationMessages.M7341, propertyName, messages);
            }
        }
        // The Latin-1 test uses the trimmed value from before upper-casing. Upper-casing can
        // change a character's code: ÿ becomes Ÿ, which is above 0xFF.
        if (containsNonISO_8859_1(trimFieldValue)) {
            addMessage(ApplicationMessages.M7342, propertyName, messages, fieldName);
        }
    }

    /**
     * Delegates to the rule runner; setRuleRunner must have been called first.
     */
    @Override
    public boolean validate(final DeliveryRequest deliveryRequest) {
        return ruleRunner.validate(deliveryRequest);
    }

    /**
     * Also delegated to the rule runner, with the same set-first requirement.
     */
    @Override
    public Set<String> getMandatoryProperties(final DeliveryRequest deliveryRequest) {
        return ruleRunner.getMandatoryProperties(deliveryRequest);
    }

    /**
     * Reports the fixed shipping category, the same constant used when option details are looked
     * up.
     */
    @Override
    public ProductCategory getProductCategory() {
        return ShippingConst.CATEGORY;
    }
}
