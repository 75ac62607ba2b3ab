/*
 * Runs ShippingDeliveryRequestNormalizer.normalize over requests built from the fixture and checks
 * how it rewrites them. The cases cover mode resets for small-business one-step shipping, prepaid
 * qualifier messages, tracking number and weight clearing, and HS code dots. They also cover
 * mandatory and related options, coverage, oversize, the return spec, post-office delivery, and
 * per-product option rules. Helpers build a request in a chosen category, item type and label
 * type, marked with values the normalizer may clear, run normalize, and return the part under
 * test. Product and customer lookups go through the fixture's servers, which tests seed first.
 */
package cpdt.shipping.normalization.dr;

import cpdt.ShippingFixture;
import cpdt.domain.BusinessException;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.OutletId;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.dr.ContentSpecification;
import cpdt.domain.dr.CustomsDetail;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliveryRequestStatus;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.product.DistArticleDetail;
import cpdt.domain.product.PrepaidQualifier;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.product.ProductDocumentDeclaration;
import cpdt.domain.product.ProductOption;
import cpdt.domain.product.RelatedOption;
import cpdt.rule.engine.RuleContext;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static cpdt.ShippingFixture.*;
import static cpdt.example.ShippingExample.address;
import static cpdt.domain.common.CountryCode.*;
import static cpdt.domain.common.CustomerLabelType.*;
import static cpdt.domain.common.ItemType.*;
import static cpdt.domain.dr.DeliveryRequestStatus.*;
import static cpdt.domain.shipping.ShippingConst.*;
import static org.junit.jupiter.api.Assertions.*;

class ShippingDeliveryRequestNormalizerTest {
    final ShippingFixture f = new ShippingFixture();
    final DeliveryRequest dr = f.canadianRequest();
    final DeliverySpecification ds = dr.getDeliverySpec();

    static final ProductCategory OSS = ONE_STEP_SHIPPING_CATEGORY;

    /**
     * Turns each option code into a string by concatenation, so a null code shows as "null".
     */
    static Set<String> codes(Set<Option> options) {
        return options.stream().map(o -> o.getCode() + "").collect(Collectors.toSet());
    }

    void normalize(DeliveryRequest r) {
        f.normalizer.normalize(r);
    }

    static BigDecimal bd(int value) {
        return new BigDecimal(value);
    }

    /**
     * Attaches a return spec with only a product and a destination country, which may be null, to
     * the shared request.
     */
    DeliverySpecification returnSpec(String product, CountryCode country) {
        DeliverySpecification rs = new DeliverySpecification();
        rs.setProductId(ProductId.getInstance(product));
        rs.setDestination(new Destination(address("Desk", null, null, null, null, country)));
        dr.setReturnSpec(rs);
        return rs;
    }

    /**
     * Sets continuous inbound freight, quantity 3 and item id "1" as marks, so the tests can see
     * which of them normalizing clears.
     */
    DeliveryRequest request(ProductCategory category, ItemType type, CustomerLabelType label) {
        DeliveryRequest r = f.canadianRequest();
        r.setCategory(category);
        r.setContinuousInboundFreight(true);
        ItemSpecification i = r.getDeliverySpec().getItemSpecification();
        i.setItemType(type);
        i.setCustomerLabelType(label);
        i.setQuantity(3);
        r.getDeliverySpec().getReference().setItemId("1");
        return r;
    }

    DeliverySpecification mode(ItemType type, CustomerLabelType label, DeliveryRequestStatus status) {
        DeliveryRequest r = request(CATEGORY, type, label);
        r.setStatus(status);
        normalize(r);
        return r.getDeliverySpec();
    }

    /**
     * The shipping and one-step categories are accepted and "DIS" is not. A return spec is dropped
     * when no return label was asked for. The normalized sample request then passes engine
     * validation with no messages.
     */
    @Test
    void normalizesCanadianRequest() {
        assertTrue(f.normalizer.canNormalize(dr));
        dr.setCategory(OSS);
        assertTrue(f.normalizer.canNormalize(dr));
        dr.setCategory(ProductCategory.getInstance("DIS"));
        assertFalse(f.normalizer.canNormalize(dr));
        dr.setCategory(CATEGORY);
        returnSpec("DOM.EP", null);
        normalize(dr);
        assertTrue(dr.getHandlingPreferences().isShippingLabelRequested());
        assertNull(dr.getReturnSpec());
        assertEquals(List.of(), ds.getMessages());
        assertEquals(List.of(), describe(f.engine.validate(dr, RuleContext.DR_VALIDATION)));
    }

    /**
     * For a small-business customer, a one-step prepaid full-label request resets to mode 1: user
     * supplied, no label, quantity 1 and no CIF, with SKU, qualifier, product and item id cleared.
     * An address-only request keeps its label and product with quantity 1. When another customer
     * pays, the full label stays but no shipping label is requested.
     */
    @Test
    void resetsSmbOneStepShippingToModeOne() {
        f.customers.addSMBCustomer(CUSTOMER);
        DeliveryRequest r = request(OSS, CPC_PREPAID, FULL_LABEL_292);
        DeliverySpecification s = r.getDeliverySpec();
        ItemSpecification i = s.getItemSpecification();
        s.setSku("S");
        s.setPrepaidQualifier(new PrepaidQualifier());
        normalize(r);
        assertEquals(Arrays.asList(USER_SUPPLIED, NO_LABEL, 1, false, null, null, null, null),
                Arrays.asList(i.getItemType(), i.getCustomerLabelType(), i.getQuantity(), r.isContinuousInboundFreight(),
                        s.getSku(), s.getPrepaidQualifier(), s.getProductId(), s.getReference().getItemId()));

        r = request(OSS, USER_SUPPLIED, ADDRESS_ONLY);
        normalize(r);
        i = r.getDeliverySpec().getItemSpecification();
        assertEquals(List.of(ADDRESS_ONLY, DOM_EP, 1), List.of(i.getCustomerLabelType(), r.getDeliverySpec().getProductId(), i.getQuantity()));

        r = request(OSS, USER_SUPPLIED, FULL_LABEL_292);
        r.getSettlementDetails().setPaidByCustomer(new CustomerId("2"));
        normalize(r);
        i = r.getDeliverySpec().getItemSpecification();
        assertEquals(List.of(FULL_LABEL_292, 1, false, false), List.of(i.getCustomerLabelType(), i.getQuantity(),
                r.isContinuousInboundFreight(), r.getHandlingPreferences().isShippingLabelRequested()));
    }

    /**
     * The qualifier found by SKU "S" points at DOM.PP, whose item type and label type the checks
     * compare against the request's item.
     */
    List<String> prepaid(ItemType productType, CustomerLabelType itemLabel, CustomerLabelType qualifierLabel) {
        ProductDetails details = new ProductDetails();
        details.setItemType(productType);
        PrepaidQualifier qualifier = new PrepaidQualifier();
        qualifier.setId(ProductId.getInstance("DOM.PP"));
        f.products.putProduct(qualifier.getId(), details, CANADA);
        qualifier.setCustomerLabelType(qualifierLabel);
        DistArticleDetail article = new DistArticleDetail();
        article.setPrepaidQualifier(qualifier);
        f.products.putArticle("S", article);
        DeliveryRequest r = request(CATEGORY, CPC_PREPAID, itemLabel);
        DeliverySpecification s = r.getDeliverySpec();
        s.setProductId(ProductId.getInstance("X")); // lookup skipped
        s.setSku("S");
        normalize(r);
        assertSame(qualifier, s.getPrepaidQualifier());
        return describe(s.getMessages());
    }

    /**
     * A matching prepaid product and label type gives no message. A non-prepaid or null product
     * type, or a qualifier with no label type, gives M7032. A no-label item against a full-label
     * qualifier gives M7033, and the reverse gives M7034. Each message has an empty property.
     */
    @Test
    void checksPrepaidQualifier() {
        assertEquals(List.of(), prepaid(CPC_PREPAID, FULL_LABEL_292, FULL_LABEL_292));
        assertEquals(List.of("M7032 "), prepaid(USER_SUPPLIED, NO_LABEL, NO_LABEL));
        assertEquals(List.of("M7032 "), prepaid(null, NO_LABEL, NO_LABEL));
        assertEquals(List.of("M7033 "), prepaid(CPC_PREPAID, NO_LABEL, FULL_LABEL_292));
        assertEquals(List.of("M7034 "), prepaid(CPC_PREPAID, FULL_LABEL_292, NO_LABEL));
        assertEquals(List.of("M7032 "), prepaid(CPC_PREPAID, NO_LABEL, null));
        assertEquals(List.of("M7032 "), prepaid(CPC_PREPAID, FULL_LABEL_292, null));
    }

    /**
     * The item id survives a full 2-D label, or a PRINTED or UNRECONCILABLE status, and is cleared
     * for the other modes.
     */
    @Test
    void keepsTrackingNumberOnlyForBarcodeModesOrPrintedStatus() {
        assertNotNull(mode(USER_SUPPLIED, FULL_LABEL_292, null).getReference().getItemId());
        assertNotNull(mode(CPC_PREPAID, FULL_LABEL_292, null).getReference().getItemId());
        assertNotNull(mode(USER_SUPPLIED, NO_LABEL, PRINTED).getReference().getItemId());
        assertNotNull(mode(USER_SUPPLIED, ADDRESS_ONLY, UNRECONCILABLE).getReference().getItemId());
        assertNull(mode(CPC_PREPAID, NO_LABEL, null).getReference().getItemId());
        assertNull(mode(USER_SUPPLIED, ADDRESS_ONLY, null).getReference().getItemId());
    }

    BigDecimal weight(ItemType type, CustomerLabelType label) {
        return mode(type, label, null).getItemSpecification().getPhysicalCharacteristics().getWeight();
    }

    /**
     * Both prepaid modes lose the weight, while a user-supplied item keeps its 1000.
     */
    @Test
    void clearsWeightForPrepaidModes() {
        assertNull(weight(CPC_PREPAID, NO_LABEL));
        assertNull(weight(CPC_PREPAID, FULL_LABEL_292));
        assertEquals(bd(1000), weight(USER_SUPPLIED, FULL_LABEL_292));
    }

    /**
     * The customs line already on the request ends as "6110.11". Six digits become "6110.11",
     * eight digits "6110.11.00" and ten digits "6110.11.00.00". Seven digits and null are left
     * unchanged.
     */
    @Test
    void dotsUndottedHsCodesOfValidLength() {
        DeliveryRequest r = f.internationalRequest();
        List<CustomsDetail> lines = r.getDeliverySpec().getItemSpecification().getCustomsSummary().getCustomsDetailList();
        for (String code : Arrays.asList("611011", "61101100", "6110110000", "6110111", null)) {
            CustomsDetail line = new CustomsDetail();
            line.setSpecification(new ContentSpecification());
            line.getSpecification().setHsTarifCode(code);
            lines.add(line);
        }
        normalize(r);
        assertEquals(Arrays.asList("6110.11", "6110.11", "6110.11.00", "6110.11.00.00", "6110111", null),
                lines.stream().map(l -> l.getSpecification().getHsTarifCode()).collect(Collectors.toList()));
    }

    static RelatedOption related(String code, String operator, int parentValue, boolean mandatory) {
        RelatedOption related = new RelatedOption();
        related.setOptionCode(new OptionCode(code));
        related.setOperator(operator);
        related.setParentValue(bd(parentValue));
        related.setMandatory(mandatory);
        return related;
    }

    /**
     * PA18 is added because it is mandatory. With COV at 1000, only R1 is added: it is "ge" 1000,
     * so the lower-case operator matches. R2 needs 1001, R3's LE rule adds nothing, and R4 is not
     * mandatory. The DOCONLY declaration marks the item as a document.
     */
    @Test
    void addsMandatoryAndRelatedOptions() {
        ProductOption mandatory = new ProductOption();
        mandatory.setOptionCode(new OptionCode("PA18"));
        mandatory.setMandatory(true);
        ProductOption cov = new ProductOption();
        cov.setOptionCode(COV);
        cov.getRelatedOptions().addAll(List.of(related("R1", "ge", 1000, true), related("R2", "GE", 1001, true),
                related("R3", "LE", 2000, true), related("R4", "GE", 10, false)));
        f.domestic.getProductOptions().addAll(List.of(mandatory, cov));
        f.domestic.setDocumentDeclaration(ProductDocumentDeclaration.DOCONLY);
        ds.getOptions().clear();
        ds.getOptions().add(new Option(COV, bd(1000)));
        normalize(dr);
        assertEquals(Set.of("COV", "PA18", "R1"), codes(ds.getOptions()));
        assertTrue(ds.getItemSpecification().getPhysicalCharacteristics().isDocument());
    }

    BigDecimal coverage(Boolean useMax, Option existing, Integer cap) {
        DeliveryRequest r = f.internationalRequest();
        r.getDeliverySpec().getItemSpecification().getCustomsSummary().setUseMaxCoverage(useMax);
        if (existing != null) {
            r.getDeliverySpec().getOptions().add(existing);
        }
        f.international.getLimitations().setMaxCoverage(cap == null ? null : bd(cap));
        normalize(r);
        Option option = r.getDeliverySpec().getOptionByCode(COV);
        return option == null ? null : option.getAmount();
    }

    /**
     * Without useMaxCoverage no COV option appears. With it, COV is set to 160, the value from the
     * international request's customs, or to the product's cap of 100. An existing COV of 5 is
     * overwritten the same way.
     */
    @Test
    void setsCoverageToDeclaredValueCappedByProduct() {
        assertNull(coverage(false, null, null));
        assertEquals(bd(160), coverage(true, null, null));
        assertEquals(bd(100), coverage(true, null, 100));
        assertEquals(bd(160), coverage(true, new Option(COV, bd(5)), 1000));
        assertEquals(bd(100), coverage(true, new Option(COV, bd(5)), 100));
    }

    /**
     * The oversized flag is preset true, so a false result shows the normalizer cleared it.
     */
    boolean oversized(boolean productAllows, Integer length, int width, int height) {
        if (productAllows) {
            ProductOption ovs = new ProductOption();
            ovs.setOptionCode(OVERSIZED);
            f.domestic.getItemOptions().add(ovs);
        }
        DeliveryRequest r = f.canadianRequest();
        PhysicalCharacteristics p = new PhysicalCharacteristics(length == null ? null : bd(length), bd(width), bd(height), bd(1000));
        p.setOversized(true);
        r.getDeliverySpec().getItemSpecification().setPhysicalCharacteristics(p);
        normalize(r);
        return p.isOversized();
    }

    /**
     * Without the product's OVERSIZED item option the flag is cleared even at 150. Any dimension
     * above 100 sets it, while 100x40x30 does not, so no single side over 100 means not oversized.
     * A null length leaves the preset true.
     */
    @Test
    void setsOversizeFromLargestDimensionWhenProductAllows() {
        assertFalse(oversized(false, 150, 20, 10));
        assertTrue(oversized(true, 101, 20, 10));
        assertTrue(oversized(true, 30, 101, 10));
        assertTrue(oversized(true, 30, 20, 101));
        assertFalse(oversized(true, 100, 40, 30));
        assertTrue(oversized(true, null, 20, 10));
    }

    /**
     * A return spec for DOM.EP to the USA gains SO, and the return address country comes from its
     * destination. When the main product is DOM_LIB, the return product follows it, no options are
     * added, and a null country becomes Canada.
     */
    @Test
    void normalizesReturnSpecWhenReturnLabelRequested() {
        dr.getHandlingPreferences().setReturnLabelRequested(true);
        DeliverySpecification rs = returnSpec("DOM.EP", USA);
        normalize(dr);
        assertEquals(Set.of("SO"), codes(rs.getOptions()));
        assertEquals(USA, dr.getReturnAddress().getCountry());

        f.products.putProduct(DOM_LIB, new ProductDetails(), CANADA);
        ds.setProductId(DOM_LIB);
        rs = returnSpec("DOM.EP", null);
        normalize(dr);
        assertEquals(DOM_LIB, rs.getProductId());
        assertEquals(Set.of(), codes(rs.getOptions()));
        assertEquals(CANADA, dr.getReturnAddress().getCountry());
    }

    @Test
    void clearsPostOfficeDeliveryUnlessD2poSelected() {
        Destination dest = ds.getDestination();
        dest.setDeliverToPostOfficeId(new OutletId("0001"));
        dest.setDeliverToPostOfficeAddress(new MailingAddress());
        ds.getOptions().add(new Option(DELIVER_TO_POST_OFFICE));
        normalize(dr);
        assertNotNull(dest.getDeliverToPostOfficeId());

        // Removing by a new Option of the same code works, so options compare by code here.
        ds.getOptions().remove(new Option(DELIVER_TO_POST_OFFICE));
        normalize(dr);
        assertNull(dest.getDeliverToPostOfficeId());
        assertNull(dest.getDeliverToPostOfficeAddress());
    }

    /**
     * An unknown product fails with "PSIDInv", and INT_XP sent to Canada, which it is not
     * registered for, fails with "DestinationCountryCodeInv".
     */
    @Test
    void rethrowsProductLookupFaults() {
        ds.setProductId(ProductId.getInstance("DOM.XX"));
        assertEquals("PSIDInv", assertThrows(BusinessException.class, () -> normalize(dr)).getMessage());
        ds.setProductId(INT_XP);
        assertEquals("DestinationCountryCodeInv",
                assertThrows(BusinessException.class, () -> normalize(dr)).getMessage());
    }

    Set<String> options(String product, CountryCode country) {
        ProductId id = ProductId.getInstance(product);
        f.products.putProduct(id, new ProductDetails(), country);
        DeliveryRequest r = f.canadianRequest();
        DeliverySpecification s = r.getDeliverySpec();
        s.setProductId(id);
        s.getOptions().clear();
        s.getOptions().add(new Option(DELIVERY_CONFIRMATION));
        s.getDestination().getRecipient().setCountry(country);
        normalize(r);
        // A notification is present exactly when delivery confirmation has been removed.
        assertEquals(s.getNotification() != null, !s.isOptionSelected(DELIVERY_CONFIRMATION));
        return codes(s.getOptions());
    }

    /**
     * Delivery confirmation is removed from USA.SP.AIR to the USA and INT.SP.SURF to France, but
     * kept for INT.SP.AIR to the USA and USA.SP.AIR to France. USA.XP.PP gains SO only after
     * setSoForcedOnUSAPP(true), which leaves USA.EP alone.
     */
    @Test
    void removesDeliveryConfirmationFromSmallPacketsAndForcesSignatureOnUsaPp() {
        assertEquals(Set.of(), options("USA.SP.AIR", USA));
        assertEquals(Set.of(), options("INT.SP.SURF", FRANCE));
        assertEquals(Set.of("DC"), options("INT.SP.AIR", USA));
        assertEquals(Set.of("DC"), options("USA.SP.AIR", FRANCE));
        assertEquals(Set.of("DC"), options("USA.XP.PP", USA));
        f.normalizer.setSoForcedOnUSAPP(true);
        assertEquals(Set.of("DC", "SO"), options("USA.XP.PP", USA));
        assertEquals(Set.of("DC"), options("USA.EP", USA));
    }
}
