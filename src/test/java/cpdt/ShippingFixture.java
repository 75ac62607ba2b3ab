/*
 * Builds one wired shipping setup per instance. The constructor seeds the customer, product and
 * reference-data servers, then hands them to the rule engine, normalizer and initializer.
 * canadianRequest returns a fresh request that matches that seeded data, and internationalRequest
 * reroutes such a request to France. describe flattens messages into strings for list comparison.
 * The same server and product objects are passed to the engine and normalizer, so tests change
 * them through these public fields before normalizing or validating, and each new fixture starts
 * from the same seed.
 */
package cpdt;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.Message;
import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.Payment;
import cpdt.domain.common.PaymentMethodId;
import cpdt.domain.common.ProductId;
import cpdt.domain.customer.Customer;
import cpdt.domain.customer.CustomerMOBORelationship;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.HandlingPreferences;
import cpdt.domain.dr.InductionSpecification;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.dr.SettlementDetails;
import cpdt.domain.product.OptionDetails;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.shipping.ShippingConst;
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
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static cpdt.example.ShippingExample.address;
import static cpdt.example.ShippingExample.customs;
import static cpdt.example.ShippingExample.product;

/**
 * The library wired as the example wires it, with its stand-ins filled, and one valid request.
 */
public class ShippingFixture {
    /**
     * One customer fills every settlement role in the requests: mailer, mailed-on-behalf-of and
     * payer.
     */
    public static final CustomerId CUSTOMER = new CustomerId("0001234567");
    public static final ContractId CONTRACT = new ContractId("0040000001");
    /**
     * DOM_EP is registered for Canada and INT_XP for France below, so a product sent to the other
     * country fails its lookup.
     */
    public static final ProductId DOM_EP = ProductId.getInstance("DOM.EP");
    public static final ProductId INT_XP = ProductId.getInstance("INT.XP");
    public static final CountryCode FRANCE = new CountryCode("FR");

    public final StubCustomerServer customers = new StubCustomerServer();
    public final StubProductServer products = new StubProductServer();
    public final StubReferenceDataServer referenceData = new StubReferenceDataServer();
    public final Customer customer = new Customer();
    public final ProductDetails domestic = product();
    public final ProductDetails international = product();
    /**
     * The engine takes the product server in four argument positions, the reference-data server in
     * four and the customer server in one, so all product and reference lookups hit the data
     * seeded below.
     */
    public final ShippingRuleEngineImpl engine = new ShippingRuleEngineImpl(products, products, referenceData,
            customers, referenceData, referenceData, referenceData, new StubAddressValidator(), products, products);
    public final ShippingDeliveryRequestNormalizer normalizer = new ShippingDeliveryRequestNormalizer();
    public final ShippingDeliveryRequestInitializer initializer = new ShippingDeliveryRequestInitializer();
    public final DeliveryRequestInitializerRegistry registry = new DeliveryRequestInitializerRegistry();

    public ShippingFixture() {
        // The customer may pay for itself, and only by ACCOUNT in the shipping category, which
        // matches the settlement built by canadianRequest.
        customer.getPayerCustomerIds().add(CUSTOMER);
        customer.setPaymentMethods(ShippingConst.CATEGORY, Set.of(PaymentMethodId.ACCOUNT));
        customers.putCustomer(CUSTOMER, customer);
        // Links CUSTOMER mailing on behalf of itself under CONTRACT in the shipping category; the
        // relationship is stored under the same id twice as mailer and MOBO.
        CustomerMOBORelationship relationship = new CustomerMOBORelationship();
        relationship.addContract(ShippingConst.CATEGORY, CONTRACT, null);
        customers.putMOBORelationship(CUSTOMER, CUSTOMER, relationship);
        products.putProduct(DOM_EP, domestic, CountryCode.CANADA);
        products.putProduct(INT_XP, international, FRANCE);
        // Both products sit on the one contract, so either product passes the contract check.
        products.addContractProducts(CONTRACT, DOM_EP, INT_XP);
        // Registers the signature option so the option carried by both sample requests can be
        // looked up.
        products.putOptionDetails(ShippingConst.SIGNATURE_REQUIRED, new OptionDetails());
        // Both postal codes used by canadianRequest, destination and sender, are registered in ON,
        // so the province checks pass.
        referenceData.addPostalCode("K1A 0B1", "ON");
        referenceData.addPostalCode("K2P 1L4", "ON");
        // CAD is the currency internationalRequest declares on its customs summary.
        referenceData.addCurrency("CAD");

        // The rule runner needs the built engine, so it can only be attached after construction.
        engine.setRuleRunner(new ShippingValidationRuleRunner(engine));
        // The normalizer and initializer receive their sources through setters, so these calls
        // must run before either is used.
        normalizer.setProductDetailsSource(products);
        normalizer.setDistArticleDetailSource(products);
        normalizer.setCustomerSource(customers);
        initializer.setCustomerSource(customers);
        initializer.setContainerSource(referenceData);
        initializer.setInitializerRegistry(registry);
    }

    /**
     * A complete, valid Canadian request in mode 1 (user supplied, no label): DOM.EP with signature.
     */
    public DeliveryRequest canadianRequest() {
        // User supplied with no label and quantity 1 is mode 1; the 1000 weight is the value the
        // normalizer tests expect to survive for non-prepaid modes.
        ItemSpecification item = new ItemSpecification();
        item.setItemType(ItemType.USER_SUPPLIED);
        item.setCustomerLabelType(CustomerLabelType.NO_LABEL);
        item.setQuantity(1);
        item.setPhysicalCharacteristics(new PhysicalCharacteristics(new BigDecimal(30), new BigDecimal(20),
                new BigDecimal(10), new BigDecimal(1000)));
        DeliverySpecification spec = new DeliverySpecification();
        spec.setProductId(DOM_EP);
        spec.getOptions().add(new Option(ShippingConst.SIGNATURE_REQUIRED));
        spec.setItemSpecification(item);
        spec.setDestination(new Destination(address("Jean Tremblay", "111 Wellington St", "Ottawa", "ON", "K1A 0B1",
                CountryCode.CANADA)));
        spec.setSender(address("Shipping desk", "200 Elgin St", "Ottawa", "ON", "K2P 1L4", CountryCode.CANADA));
        // Payer, mailer and MOBO are all CUSTOMER, paying by ACCOUNT on CONTRACT, so the customer
        // and contract checks seeded above all match.
        SettlementDetails settlement = new SettlementDetails();
        settlement.setMailedByCustomer(CUSTOMER);
        settlement.setMailedOnBehalfOfCustomer(CUSTOMER);
        settlement.setPaidByCustomer(CUSTOMER);
        settlement.setPayment(new Payment(PaymentMethodId.ACCOUNT));
        settlement.setContractId(CONTRACT);
        settlement.setMailingDate(new Date());
        DeliveryRequest dr = new DeliveryRequest();
        dr.setCategory(ShippingConst.CATEGORY);
        dr.setDeliverySpec(spec);
        dr.setSettlementDetails(settlement);
        // Handling preferences and induction spec are set to empty objects rather than left null,
        // because tests read and set flags on them directly.
        dr.setHandlingPreferences(new HandlingPreferences());
        dr.setInductionSpec(new InductionSpecification());
        return dr;
    }

    /**
     * The Canadian request sent to France by INT.XP instead, with a phone, return at the
     * sender's expense and a customs declaration of two sweaters.
     */
    public DeliveryRequest internationalRequest() {
        // Starts from the Canadian request, so settlement, item and the signature option carry
        // over; only the product, non-delivery choice, destination and customs change.
        DeliveryRequest dr = canadianRequest();
        DeliverySpecification spec = dr.getDeliverySpec();
        spec.setProductId(INT_XP);
        spec.setNonDelivInstructions(NonDelivInstructionsCode.RETURN_AT_SENDERS_EXPENSE);
        // No province is given for the French address.
        spec.setDestination(new Destination(address("Marie Dubois", "12 Rue de Rivoli", "Paris", null, "75001", FRANCE)));
        spec.getDestination().getRecipient().setPhoneNumber("+33 1 42 68 53 00");
        // The customs summary comes from the example; only its currency and export reason are set
        // here, and CAD is registered in the constructor.
        CustomsSummary customs = customs();
        customs.setCurrency("CAD");
        customs.setReasonForExportCode("SOG");
        spec.getItemSpecification().setCustomsSummary(customs);
        return dr;
    }

    /**
     * @return each message as its id and property, such as "M7007 deliverySpec.productId"
     */
    public static List<String> describe(List<Message> messages) {
        // A message whose property is an empty string gives its id plus a trailing space, such as
        // "M7032 ", while a null property prints as "null".
        return messages.stream().map(m -> m.getMessageId() + " " + m.getPropertyName()).collect(Collectors.toList());
    }
}
