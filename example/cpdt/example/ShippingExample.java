/*
 * Runs the shipping library end to end on one customer, one contract and two products. It loads
 * the customer, product and reference-data servers, hands those same server objects to the rule
 * engine, normalizer and initializer through constructors and setters, then builds a domestic and
 * an international request. Both requests take the same order of calls: preferences, then
 * normalizing when accepted, then validation. For each, it prints validity, messages and missing
 * mandatory properties.
 */
package cpdt.example;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.PaymentMethodId;
import cpdt.domain.common.ProductId;
import cpdt.domain.common.WeightUnitOfMeasure;
import cpdt.domain.customer.Customer;
import cpdt.domain.customer.CustomerMOBORelationship;
import cpdt.domain.dr.ContentSpecification;
import cpdt.domain.dr.CustomsDetail;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.dr.SettlementDetails;
import cpdt.domain.preference.AddressIdentifier;
import cpdt.domain.preference.GeneralMoboPreference;
import cpdt.domain.preference.GeneralPreference;
import cpdt.domain.preference.PreferenceSet;
import cpdt.domain.preference.shipping.ServicesAndOptionsDefaults;
import cpdt.domain.product.OptionDetails;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.product.ProductOption;
import cpdt.domain.shipping.ShippingConst;
import cpdt.domain.shipping.preference.ShippingPreference;
import cpdt.entityinitialization.dr.DeliveryRequestInitializerRegistry;
import cpdt.entityinitialization.dr.impl.ShippingDeliveryRequestInitializer;
import cpdt.rule.engine.validation.ShippingValidationRuleRunner;
import cpdt.shipping.normalization.dr.ShippingDeliveryRequestNormalizer;
import cpdt.shipping.rules.ShippingRuleEngineImpl;
import cpdt.stubs.StubAddressValidator;
import cpdt.stubs.StubCustomerServer;
import cpdt.stubs.StubProductServer;
import cpdt.stubs.StubReferenceDataServer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

/**
 * The library's caller: fills the stand-ins, wires the engine, normalizer and initializer as a
 * container would, then fills in, tidies and validates a Canadian and an international request.
 */
public class ShippingExample {
    /**
     * One customer number fills every customer role below: payer, mailed-by, on-behalf-of and both
     * sides of the relationship.
     */
    static final CustomerId CUSTOMER = new CustomerId("0001234567");
    /**
     * The only contract. The relationship, the contract's product list and the billing preference
     * all name it, so changing it in one place alone leaves the others pointing at a different
     * number.
     */
    static final ContractId CONTRACT = new ContractId("0040000001");
    static final ProductId DOM_EP = ProductId.getInstance("DOM.EP");
    static final ProductId INT_XP = ProductId.getInstance("INT.XP");
    static final CountryCode FRANCE = new CountryCode("FR");
    static final OptionCode SIGNATURE = ShippingConst.SIGNATURE_REQUIRED;

    public static void main(String[] args) {
        StubCustomerServer customers = new StubCustomerServer();
        Customer customer = new Customer();
        // The customer lists itself as a payer, matching the mailed-by and on-behalf-of ids set in
        // request().
        customer.getPayerCustomerIds().add(CUSTOMER);
        // Only account payment is allowed in the shipping category, the same method the billing
        // preference picks.
        customer.setPaymentMethods(ShippingConst.CATEGORY, Set.of(PaymentMethodId.ACCOUNT));
        customers.putCustomer(CUSTOMER, customer);
        CustomerMOBORelationship relationship = new CustomerMOBORelationship();
        // A null expiry date means the contract does not expire.
        relationship.addContract(ShippingConst.CATEGORY, CONTRACT, null);
        customers.putMOBORelationship(CUSTOMER, CUSTOMER, relationship);

        StubProductServer products = new StubProductServer();
        // Both products get equal but separate details objects from product(), each registered
        // with its own country.
        products.putProduct(DOM_EP, product(), CountryCode.CANADA);
        products.putProduct(INT_XP, product(), FRANCE);
        // The contract offers both products, so either default chosen by the preferences is
        // covered by it.
        products.addContractProducts(CONTRACT, DOM_EP, INT_XP);
        products.putOptionDetails(SIGNATURE, new OptionDetails());

        StubReferenceDataServer referenceData = new StubReferenceDataServer();
        // K1A 0B1 is the Canadian recipient's code and K2P 1L4 the site address's, each with the
        // province that address states.
        referenceData.addPostalCode("K1A 0B1", "ON");
        referenceData.addPostalCode("K2P 1L4", "ON");
        referenceData.addCurrency("CAD");

        // The same server objects fill several source parameters, so each instance answers several
        // kinds of lookup.
        ShippingRuleEngineImpl engine = new ShippingRuleEngineImpl(products, products, referenceData, customers,
                referenceData, referenceData, referenceData, new StubAddressValidator(), products, products);
        // The runner is built around the engine and then set back on it, so it is in place before
        // validate is called in the loop.
        engine.setRuleRunner(new ShippingValidationRuleRunner(engine));
        ShippingDeliveryRequestNormalizer normalizer = new ShippingDeliveryRequestNormalizer();
        normalizer.setProductDetailsSource(products);
        normalizer.setDistArticleDetailSource(products);
        normalizer.setCustomerSource(customers);
        ShippingDeliveryRequestInitializer initializer = new ShippingDeliveryRequestInitializer();
        initializer.setCustomerSource(customers);
        initializer.setContainerSource(referenceData);
        // The loop asks this registry for an initializer by category, so it is attached to the
        // shipping initializer before any request is processed.
        DeliveryRequestInitializerRegistry registry = new DeliveryRequestInitializerRegistry();
        initializer.setInitializerRegistry(registry);

        PreferenceSet preferences = preferences();
        // 35 kg is over the domestic product's 30 kg limit: the rules report M7007.
        DeliveryRequest canadian = request(address("Jean Tremblay", "111 Wellington St", "Ottawa", "ON", "K1A 0B1",
                CountryCode.CANADA), new BigDecimal(35000));
        DeliveryRequest international = request(address("Marie Dubois", "12 Rue de Rivoli", "Paris", null, "75001",
                FRANCE), new BigDecimal(1200));
        // Only the international request gets a recipient phone number and a customs summary; the
        // Canadian one leaves both null.
        international.getDeliverySpec().getDestination().getRecipient().setPhoneNumber("+33 1 42 68 53 00");
        international.getDeliverySpec().getItemSpecification().setCustomsSummary(customs());

        // request() sets no product id, payment or contract. Those defaults are in the preference
        // set, so preferences are applied first, then normalizing, and validation reads the
        // result.
        for (DeliveryRequest dr : new DeliveryRequest[] {canadian, international}) {
            registry.getInitializer(dr.getCategory()).applyPreferences(dr, preferences);
            // Normalizing runs only when the normalizer accepts the request; otherwise the request
            // goes to validation as the preferences left it.
            if (normalizer.canNormalize(dr)) {
                normalizer.normalize(dr);
            }
            // Validation reports through its return value and through messages left on the
            // delivery spec, which are printed next.
            boolean valid = engine.validate(dr);
            System.out.println(dr.getDeliverySpec().getDestination().getRecipient().getCountry() + " "
                    + dr.getDeliverySpec().getProductId() + ": valid " + valid);
            System.out.println("  messages " + dr.getDeliverySpec().getMessages());
            System.out.println("  mandatory properties missing " + engine.getMandatoryProperties(dr));
        }
    }

    /**
     * Builds the same limits for both products: one option, a maximum length of 200 and a maximum
     * weight of 30000.
     */
    public static ProductDetails product() {
        ProductDetails details = new ProductDetails();
        ProductOption productOption = new ProductOption();
        productOption.setOptionCode(SIGNATURE);
        details.getProductOptions().add(productOption);
        // Weights are kept in grams, so 30000 is the limit and kg only the unit it is shown in.
        // The 35000-gram Canadian item exceeds it and the 1200-gram French one does not.
        details.getLimitations().setMaxWeight(new BigDecimal(30000));
        details.getLimitations().setWeightUnitOfMeasure(WeightUnitOfMeasure.kg);
        details.getLimitations().setMaxLength(new BigDecimal(200));
        return details;
    }

    /**
     * Builds the one preference set both requests share. It holds the shipping preferences keyed
     * by their category, general preferences with the site address, and a new
     * GeneralMoboPreference.
     */
    private static PreferenceSet preferences() {
        ShippingPreference shipping = new ShippingPreference();
        shipping.getShippingLabel().setAddressIdentifier(AddressIdentifier.Site);
        shipping.getBillingInfo().setMethodOfPayment(PaymentMethodId.ACCOUNT);
        shipping.getBillingInfo().setContractNumber(CONTRACT);
        ServicesAndOptionsDefaults services = shipping.getServicesAndOptions();
        services.setDomesticProductId(DOM_EP);
        // Only domestic requests get a default option; international ones instead get a default
        // non-delivery instruction.
        services.setDomesticOptions(Set.of(new Option(SIGNATURE)));
        services.setInternationalProductId(INT_XP);
        services.setInternationalNonDeliveryInstructions(NonDelivInstructionsCode.RETURN_AT_SENDERS_EXPENSE);
        shipping.getCustomsValues().setCurrency("CAD");
        shipping.getCustomsValues().setExportReason("SOG");
        GeneralPreference general = new GeneralPreference();
        general.getSiteAddress().getSiteContactInfo().setMailingAddress(
                address("Shipping desk", "200 Elgin St", "Ottawa", "ON", "K2P 1L4", CountryCode.CANADA));
        PreferenceSet preferences = new PreferenceSet();
        preferences.putPreference(ShippingConst.PREFERENCE_CATEGORY, shipping);
        preferences.setGeneralPreference(general);
        preferences.setGeneralMoboPreference(new GeneralMoboPreference());
        return preferences;
    }

    /**
     * Builds a request with one customer-supplied, unlabelled item of the given weight. It has a
     * destination for the recipient and settlement naming the same customer twice; no product,
     * payment or return spec is set.
     */
    private static DeliveryRequest request(MailingAddress recipient, BigDecimal grams) {
        ItemSpecification item = new ItemSpecification();
        item.setItemType(ItemType.USER_SUPPLIED);
        item.setCustomerLabelType(CustomerLabelType.NO_LABEL);
        item.setQuantity(1);
        item.setPhysicalCharacteristics(new PhysicalCharacteristics(new BigDecimal(30), new BigDecimal(20),
                new BigDecimal(10), grams));
        DeliverySpecification spec = new DeliverySpecification();
        spec.setItemSpecification(item);
        spec.setDestination(new Destination(recipient));
        SettlementDetails settlement = new SettlementDetails();
        settlement.setMailedByCustomer(CUSTOMER);
        settlement.setMailedOnBehalfOfCustomer(CUSTOMER);
        // The mailing date is the moment of the run, so any date-based lookup uses that day.
        settlement.setMailingDate(new Date());
        DeliveryRequest dr = new DeliveryRequest();
        dr.setCategory(ShippingConst.CATEGORY);
        dr.setDeliverySpec(spec);
        dr.setSettlementDetails(settlement);
        return dr;
    }

    /**
     * Declares one line of two sweaters worth 80 each, so getTotalDeclaredValue gives 160. At 400
     * per unit the line weighs 800, under the 1200-gram item. Currency and export reason stay
     * unset here.
     */
    public static CustomsSummary customs() {
        ContentSpecification sweater = new ContentSpecification();
        sweater.setDescription("Wool sweater");
        sweater.setHsTarifCode("6110.11");
        sweater.setCountryOfOrigin(CountryCode.CANADA);
        sweater.setProvinceOfOrigin("ON");
        sweater.setCustomsValue(new BigDecimal(80));
        sweater.setUnitWeight(new BigDecimal(400));
        sweater.setCustomsUnitOfMeasure("PCE");
        CustomsDetail line = new CustomsDetail();
        line.setQuantity(2);
        line.setSpecification(sweater);
        CustomsSummary summary = new CustomsSummary();
        summary.getCustomsDetailList().add(line);
        return summary;
    }

    /**
     * Fills only name, first address line, city, province, postal code and country; company,
     * second line, phone and extra info stay null.
     */
    public static MailingAddress address(String name, String address1, String city, String province, String postalCode,
                                         CountryCode country) {
        MailingAddress address = new MailingAddress();
        address.setName(name);
        address.setAddress1(address1);
        address.setCity(city);
        address.setProvState(province);
        address.setPostalZipCode(postalCode);
        address.setCountry(country);
        return address;
    }
}
