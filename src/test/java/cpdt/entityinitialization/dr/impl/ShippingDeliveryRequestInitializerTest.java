/*
 * Checks how the shipping initializer fills a delivery request from a preference set: sender and
 * return addresses, product, options and non-delivery defaults by destination country, settlement,
 * customs, notification, container dimensions and handling flags. It also checks the argument
 * checks that reject unusable requests with IllegalArgumentException. Each test gets a fresh
 * fixture and a preference set whose shipping label points at a site address. Tests then set
 * further preference fields and run applyPreferences through the apply and spec helpers. JUnit
 * creates a new instance per test method, so preference changes in one test never reach another.
 */
package cpdt.entityinitialization.dr.impl;

import cpdt.ShippingFixture;
import cpdt.domain.common.Container;
import cpdt.domain.common.ContainerId;
import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.NotificationEmail;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Notification;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.SettlementDetails;
import cpdt.domain.preference.GeneralMoboPreference;
import cpdt.domain.preference.GeneralPreference;
import cpdt.domain.preference.PreferenceSet;
import cpdt.domain.preference.shipping.ServicesAndOptionsDefaults;
import cpdt.domain.shipping.preference.ShippingPreference;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import static cpdt.ShippingFixture.*;
import static cpdt.example.ShippingExample.address;
import static cpdt.domain.common.CountryCode.CANADA;
import static cpdt.domain.common.NonDelivInstructionsCode.*;
import static cpdt.domain.common.PaymentMethodId.*;
import static cpdt.domain.dr.NotificationEmailSubject.*;
import static cpdt.domain.preference.AddressIdentifier.*;
import static cpdt.domain.shipping.ShippingConst.*;
import static org.junit.jupiter.api.Assertions.*;

class ShippingDeliveryRequestInitializerTest {
    /**
     * A second payer that the customer lists ahead of CUSTOMER in the bare-request test, where it
     * is the expected paid-by customer.
     */
    static final CustomerId PAYER = new CustomerId("0009999999");
    ShippingFixture f = new ShippingFixture();
    ShippingPreference sp = new ShippingPreference();
    /**
     * Read once from sp; tests set product, option and non-delivery defaults through it and expect
     * applyPreferences to see them.
     */
    ServicesAndOptionsDefaults so = sp.getServicesAndOptions();
    GeneralPreference gp = new GeneralPreference();
    GeneralMoboPreference mp = new GeneralMoboPreference();
    PreferenceSet ps = new PreferenceSet();
    /**
     * The site address is named "Site desk", so the tests can tell a sender taken from it apart
     * from the request's own sender, "Shipping desk".
     */
    MailingAddress site = address("Site desk", "1 Site Rd", "Ottawa", "ON", "K1A 0B1", CANADA);

    /**
     * With the label identifier set to Site, the sender comes from the general preference's site
     * address; the shipping preference is stored under PREFERENCE_CATEGORY.
     */
    ShippingDeliveryRequestInitializerTest() {
        sp.getShippingLabel().setAddressIdentifier(Site);
        gp.getSiteAddress().getSiteContactInfo().setMailingAddress(site);
        ps.putPreference(PREFERENCE_CATEGORY, sp);
        ps.setGeneralPreference(gp);
        ps.setGeneralMoboPreference(mp);
    }

    DeliveryRequest cdn() {
        return f.canadianRequest();
    }

    /**
     * Changes the request in place and returns it, so calls can be chained.
     */
    DeliveryRequest apply(DeliveryRequest dr) {
        f.initializer.applyPreferences(dr, ps);
        return dr;
    }

    DeliverySpecification spec(DeliveryRequest dr) {
        return apply(dr).getDeliverySpec();
    }

    /**
     * Uses Arrays.asList rather than List.of because expected values include null, which List.of
     * rejects with a NullPointerException.
     */
    static List<Object> vals(Object... values) {
        return Arrays.asList(values);
    }

    /**
     * Starts from a request holding only category, item and the two mailer ids, and checks that
     * every other part is filled from preferences.
     */
    @Test
    void applyPreferencesFillsBareRequest() {
        f.customer.getPayerCustomerIds().clear();
        f.customer.getPayerCustomerIds().addAll(List.of(PAYER, CUSTOMER));
        sp.getBillingInfo().setMethodOfPayment(ACCOUNT);
        sp.getBillingInfo().setContractNumber(CONTRACT);
        so.setDomesticProductId(DOM_EP);
        so.setDomesticOptions(Set.of(new Option(SIGNATURE_REQUIRED)));
        so.setDomesticNonDeliveryInstructions(ABANDON);
        sp.getShippingLabel().setPrintPackagingInstructionsOnlabel(true);
        var dr = new DeliveryRequest();
        dr.setCategory(CATEGORY);
        dr.setDeliverySpec(new DeliverySpecification());
        // Borrows the item from the Canadian request, since a request without an item type or
        // label type is rejected.
        dr.getDeliverySpec().setItemSpecification(cdn().getDeliverySpec().getItemSpecification());
        var sd = new SettlementDetails();
        sd.setMailedByCustomer(CUSTOMER);
        sd.setMailedOnBehalfOfCustomer(CUSTOMER);
        dr.setSettlementDetails(sd);
        f.registry.getInitializer(dr.getCategory()).applyPreferences(dr, ps);
        var s = dr.getDeliverySpec();
        // The sender is a new object carrying the site address's values, not the preference's own
        // instance.
        assertNotSame(site, s.getSender());
        // The destination country defaults to Canada even though no destination was given, and
        // product, options and non-delivery choice come from the domestic defaults.
        assertEquals(vals("1 Site Rd", CANADA, DOM_EP, Set.of(new Option(SIGNATURE_REQUIRED)), ABANDON),
                vals(s.getSender().getAddress1(), s.getDestination().getRecipient().getCountry(), s.getProductId(),
                        s.getOptions(), s.getNonDelivInstructions()));
        assertEquals(vals(ACCOUNT, PAYER, CONTRACT),
                vals(sd.getPayment().getMethod(), sd.getPaidByCustomer(), sd.getContractId()));
        var h = dr.getHandlingPreferences();
        // Packaging and label instructions are both set from the label preference, while the
        // return label stays off because no return label preference was given.
        assertEquals(vals(true, true, false), vals(h.isPackagingInstructionsIncluded(),
                h.isLabelInstructionIncluded(), h.isReturnLabelRequested()));
    }

    /**
     * Picks by id order, not insertion order: "0030000009" sorts before CONTRACT's "0040000001"
     * although it was inserted second; null and empty sets both give null.
     */
    @Test
    void getFirstContractPicksSmallestId() {
        var first = new ContractId("0030000009");
        assertEquals(first, f.initializer.getFirstContract(new LinkedHashSet<>(List.of(CONTRACT, first))));
        assertNull(f.initializer.getFirstContract(null));
        assertNull(f.initializer.getFirstContract(Set.of()));
    }

    @Test
    void senderFromUsableSiteOrMobo() {
        // A blank postal code makes the site address unusable, so the request keeps its own
        // sender.
        site.setPostalZipCode(" ");
        assertEquals("Shipping desk", spec(cdn()).getSender().getName());
        sp.getShippingLabel().setAddressIdentifier(UseFromAddress);
        // With UseFromAddress the MOBO customer's address is used even though its other fields are
        // empty and its country is null.
        mp.getCustomerAddress().getCustomerContactInfo().setMailingAddress(address("Mobo", "", "", "", "", null));
        assertEquals("Mobo", spec(cdn()).getSender().getName());
    }

    List<Object> product(DeliveryRequest dr) {
        var s = spec(dr);
        return vals(s.getProductId(), s.getOptions(), s.getNonDelivInstructions());
    }

    /**
     * Shows that a default product for the destination replaces the request's product, options and
     * non-delivery choice together. For the US request no options are set, so the options become
     * empty. The international defaults give no non-delivery choice, so RETURN_AT_SENDERS_EXPENSE
     * becomes null.
     */
    @Test
    void productDefaultsPerDestination() {
        var preferred = new Option(COV);
        so.setDomesticProductId(DOM_LIB);
        so.setDomesticOptions(Set.of(preferred));
        so.setDomesticNonDeliveryInstructions(RETURN_TO_SENDER);
        so.setUsaProductId(INT_XP);
        so.setUsaNonDeliveryInstructions(ABANDON);
        so.setInternationalProductId(DOM_LIB);
        so.setInternationalOptions(Set.of(new Option(COD)));
        var ca = cdn();
        assertEquals(vals(DOM_LIB, Set.of(preferred), RETURN_TO_SENDER), product(ca));
        // The option set is copied, so the preference's own Option instance is not shared with the
        // request.
        assertNotSame(preferred, ca.getDeliverySpec().getOptions().iterator().next());
        var us = cdn();
        us.getDeliverySpec().getDestination().getRecipient().setCountry(CountryCode.USA);
        assertEquals(vals(INT_XP, Set.of(), ABANDON), product(us));
        assertEquals(vals(DOM_LIB, Set.of(new Option(COD)), null), product(f.internationalRequest()));
        // Without an international default product, the French request keeps INT_XP, its signature
        // option and its own non-delivery choice.
        so.setInternationalProductId(null);
        assertEquals(vals(INT_XP, Set.of(new Option(SIGNATURE_REQUIRED)), RETURN_AT_SENDERS_EXPENSE),
                product(f.internationalRequest()));
        var prepaid = cdn();
        // A prepaid item keeps DOM_EP, because the domestic default DOM_LIB is not applied to it.
        prepaid.getDeliverySpec().getItemSpecification().setItemType(ItemType.CPC_PREPAID);
        assertEquals(DOM_EP, product(prepaid).get(0));
    }

    @Test
    void paidByPreferredSuspendedContractSkipped() {
        // The preferred payer is used, but the preferred contract is not the fixture's contract,
        // so CONTRACT is used instead.
        sp.getBillingInfo().setPaidByCustomerNumber(PAYER);
        sp.getBillingInfo().setContractNumber(new ContractId("0000000000"));
        var sd = apply(cdn()).getSettlementDetails();
        assertEquals(vals(PAYER, CONTRACT), vals(sd.getPaidByCustomer(), sd.getContractId()));
    }

    static List<Object> email(NotificationEmail e) {
        return vals(e.getEmail(), e.isOnDelivery(), e.isOnException(), e.isOnShipment());
    }

    /**
     * Checks the return label preference. With Site, the return sender is the site address, the
     * return destination is the preference's return address, and the first return email is
     * notified on delivery only. With UseFromAddress and a blank email, the destination becomes
     * the site address and an existing notification is dropped. A request outside Canada loses its
     * return spec and flag.
     */
    @Test
    void returnLabelOnlyForCanada() {
        var r = sp.getReturnLabel();
        r.setPrintReturnLabel(true);
        r.setReturnAddress(address("Returns", "9 Back St", "Ottawa", "ON", "K2P 1L4", CANADA));
        r.setReturnService(DOM_LIB);
        r.setEmail1("a@b.ca");
        var dr = apply(cdn());
        var rs = dr.getReturnSpec();
        assertTrue(dr.getHandlingPreferences().isReturnLabelRequested());
        assertEquals(vals("Site desk", "Returns", DOM_LIB),
                vals(rs.getSender().getName(), rs.getDestination().getRecipient().getName(), rs.getProductId()));
        assertEquals(vals("a@b.ca", true, false, false), email(rs.getNotification().getClientNotifEmail()));
        r.setAddressIdentifier(UseFromAddress);
        r.setEmail1(" ");
        dr = cdn();
        dr.setReturnSpec(new DeliverySpecification());
        dr.getReturnSpec().setNotification(new Notification());
        rs = apply(dr).getReturnSpec();
        assertEquals("Site desk", rs.getDestination().getRecipient().getName());
        assertNull(rs.getNotification());
        dr = f.internationalRequest();
        dr.getHandlingPreferences().setReturnLabelRequested(true);
        apply(dr);
        assertNull(dr.getReturnSpec());
        assertFalse(dr.getHandlingPreferences().isReturnLabelRequested());
    }

    CustomsSummary customs(DeliveryRequest dr) {
        return spec(dr).getItemSpecification().getCustomsSummary();
    }

    /**
     * Shows that customs defaults fill a Canadian request only once coverage or currency data
     * exists. Setting just another export reason creates nothing, and adding useMaxCoverage
     * creates a summary with reason "Gift" and no currency. On the French request, the set
     * preferences overwrite existing values: CAD becomes USD, "SOG" becomes "DOC", and
     * useMaxCoverage true becomes false. The one customs line is kept.
     */
    @Test
    void customsDefaultsOnlyWhenSomeFilled() {
        var c = sp.getCustomsValues();
        c.setOtherExportReason("Gift");
        assertNull(customs(cdn()));
        c.setUseMaxCoverage(true);
        var s = customs(cdn());
        assertEquals(vals(true, "Gift", null), vals(s.getUseMaxCoverage(), s.getReasonForExport(), s.getCurrency()));
        c.setUseMaxCoverage(false);
        c.setCurrency("USD");
        c.setExportReason("DOC");
        c.setAdditionalInfo("Fragile");
        c.setCadConversionRate(BigDecimal.ONE);
        var dr = f.internationalRequest();
        dr.getDeliverySpec().getItemSpecification().getCustomsSummary().setUseMaxCoverage(true);
        s = customs(dr);
        assertEquals(vals("USD", "DOC", "Fragile", BigDecimal.ONE, false, 1), vals(s.getCurrency(),
                s.getReasonForExportCode(), s.getAdditionalInformation(), s.getCadConversionRate(),
                s.getUseMaxCoverage(), s.getCustomsDetailList().size()));
    }

    /**
     * The CIF default is applied to the Canadian request, and a French request's own CIF flag is
     * cleared. The postage-rate flag ends false for Canada and true for France.
     */
    @Test
    void cifAndPriceFlagsDependOnCanada() {
        gp.getBillingInfo().setDefaultCIFSelected(true);
        sp.getShippingLabel().setPrintPostageRateOnlabel(true);
        var ca = apply(cdn());
        var fr = f.internationalRequest();
        fr.setContinuousInboundFreight(true);
        apply(fr);
        assertEquals(vals(true, false, false, true), vals(ca.isContinuousInboundFreight(),
                ca.getHandlingPreferences().isPostageRateIncluded(), fr.isContinuousInboundFreight(),
                fr.getHandlingPreferences().isPostageRateIncluded()));
    }

    @Test
    void notificationMergesPreferencesOverOld() {
        var old = new Notification();
        old.setEmailTxt("old");
        old.setEmailSubject(ORDER_ID);
        old.setClientNotifEmail(new NotificationEmail("old@x.ca", false, true, true));
        var pref = new Notification();
        pref.setEmailTxt(" ");
        pref.setClientNotifEmail(new NotificationEmail(" ", true, false, false));
        pref.setMoboNotifEmail(new NotificationEmail("new@x.ca", false, false, true));
        sp.setRequestDelUpdates(pref);
        var dr = cdn();
        dr.getDeliverySpec().setNotification(old);
        var n = spec(dr).getNotification();
        assertEquals(vals("old", ORDER_ID), vals(n.getEmailTxt(), n.getEmailSubject()));
        assertEquals(vals("old@x.ca", true, false, false), email(n.getClientNotifEmail()));
        assertEquals(vals("new@x.ca", false, false, true), email(n.getMoboNotifEmail()));
        pref.setEmailTxt("new");
        pref.setEmailSubject(TRACKING_NUM);
        n = spec(dr).getNotification();
        assertEquals(vals("new", TRACKING_NUM), vals(n.getEmailTxt(), n.getEmailSubject()));
    }

    /**
     * Builds the values from strings so their scale is exact; BigDecimal.equals compares scale, so
     * "1500.00" does not equal "1500".
     */
    static List<Object> dec(String... v) {
        return vals(Stream.of(v).map(BigDecimal::new).toArray());
    }

    /**
     * Registers container BOX with the given unit and size, then returns the size the initializer
     * writes into the request in place of its own 30x20x10 and 1000.
     */
    List<Object> dims(String unit, String... v) {
        Container c = new Container();
        c.setUnitOfMeasure(unit);
        c.setLength(new BigDecimal(v[0]));
        c.setWidth(new BigDecimal(v[1]));
        c.setHeight(new BigDecimal(v[2]));
        c.setWeight(new BigDecimal(v[3]));
        f.referenceData.putContainer(new ContainerId("BOX"), c);
        var p = spec(cdn()).getItemSpecification().getPhysicalCharacteristics();
        return vals(p.getLength(), p.getWidth(), p.getHeight(), p.getWeight());
    }

    /**
     * Inch and pound values are converted. 10 in gives 25.4, 2.5 in gives 6.35, which rounds half
     * up to 6.4, and 5 in gives 12.7. 2 lb gives 907.18474, which rounds to 907.18. The "C"
     * container keeps its sizes, and 1.5 kg becomes 1500.00 g at scale 2.
     */
    @Test
    void containerSizeConvertedByUnit() {
        sp.getParcelInfo().setContainerId(new ContainerId("BOX"));
        assertEquals(dec("25.4", "6.4", "12.7", "907.18"), dims("i", "10", "2.5", "5", "2"));
        assertEquals(dec("30", "20", "10", "1500.00"), dims("C", "30", "20", "10", "1.5"));
    }

    /**
     * Besides the exception, checks that the sender still reads "Shipping desk", so a rejected
     * request is left with its sender unchanged.
     */
    String rejected(BiConsumer<DeliveryRequest, PreferenceSet> step, Consumer<DeliveryRequest> change) {
        var dr = cdn();
        change.accept(dr);
        var e = assertThrows(IllegalArgumentException.class, () -> step.accept(dr, ps));
        assertEquals("Shipping desk", dr.getDeliverySpec().getSender().getName());
        return e.getMessage();
    }

    /**
     * Output preferences reject the wrong category, a missing mailer or MOBO, a return label
     * outside Canada, and a return label with no return spec, each with its own message for the
     * return cases.
     */
    @Test
    void outputPreferencesRejectBadRequest() {
        BiConsumer<DeliveryRequest, PreferenceSet> out = f.initializer::applyOutputPreferences;
        rejected(out, dr -> dr.setCategory(ONE_STEP_SHIPPING_CATEGORY));
        rejected(out, dr -> dr.getSettlementDetails().setMailedByCustomer(null));
        rejected(out, dr -> dr.getSettlementDetails().setMailedOnBehalfOfCustomer(null));
        assertEquals("Return label requested, but not in Canada", rejected(out, dr -> {
            dr.getDeliverySpec().getDestination().getRecipient().setCountry(FRANCE);
            dr.getHandlingPreferences().setReturnLabelRequested(true);
        }));
        assertEquals("Return label requested, but no return spec or destination",
                rejected(out, dr -> dr.getHandlingPreferences().setReturnLabelRequested(true)));
    }

    /**
     * applyPreferences rejects the one-step category, missing settlement, a missing MOBO, and a
     * missing item type or label type.
     */
    @Test
    void applyPreferencesRejectsIncompleteRequest() {
        BiConsumer<DeliveryRequest, PreferenceSet> in = f.initializer::applyPreferences;
        rejected(in, dr -> dr.setCategory(ONE_STEP_SHIPPING_CATEGORY));
        rejected(in, dr -> dr.setSettlementDetails(null));
        rejected(in, dr -> dr.getSettlementDetails().setMailedOnBehalfOfCustomer(null));
        rejected(in, dr -> dr.getDeliverySpec().getItemSpecification().setItemType(null));
        rejected(in, dr -> dr.getDeliverySpec().getItemSpecification().setCustomerLabelType(null));
    }
}
