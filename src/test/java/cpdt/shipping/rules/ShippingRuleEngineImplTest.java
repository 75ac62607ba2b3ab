/*
 * Exercises the shipping rule engine held by a ShippingFixture by starting from a request that
 * raises no messages and changing one input at a time to see which messages come back. Each test
 * first edits the fixture's product, reference or customer data, or the request, then calls
 * validate under one RuleContext and compares the resulting message list, so the order of messages
 * is part of what is checked. The small helpers turn messages into comparable strings, reach into
 * nested parts of a DeliveryRequest, set the request mode and register options. JUnit 5 builds a
 * new test instance per test method, so fx and dr start fresh in every test.
 */
package cpdt.shipping.rules;

import cpdt.ShippingFixture;
import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.Message;
import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.NotificationEmail;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.OutletId;
import cpdt.domain.common.ProductId;
import cpdt.domain.common.RegionCode;
import cpdt.domain.common.SourceApp;
import cpdt.domain.common.WeightUnitOfMeasure;
import cpdt.domain.customer.CustomerMOBORelationship;
import cpdt.domain.dr.ContentSpecification;
import cpdt.domain.dr.CustomsDetail;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.Notification;
import cpdt.domain.dr.NotificationEmailSubject;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.dr.PricingResult;
import cpdt.domain.product.Limitations;
import cpdt.domain.product.OptionDetails;
import cpdt.domain.product.PrepaidQualifier;
import cpdt.domain.product.ProductOption;
import cpdt.domain.product.RelatedOption;
import cpdt.domain.shipping.ShippingConst;
import cpdt.example.ShippingExample;
import cpdt.rule.engine.RuleContext;
import cpdt.rule.util.RuleConstants;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static cpdt.ShippingFixture.describe;
import static cpdt.rule.engine.RuleContext.DR_MANDATORY;
import static cpdt.rule.engine.RuleContext.DR_VALIDATION;
import static cpdt.rule.engine.RuleContext.PRICE_SHOPPING;
import static cpdt.rule.engine.RuleContext.RATING;
import static org.junit.jupiter.api.Assertions.*;

class ShippingRuleEngineImplTest {
    /**
     * Short aliases for option codes; messages print the code itself, so assertions such as "M7050
     * options [SO, DC]" reuse these names.
     */
    private static final OptionCode SO = ShippingConst.SIGNATURE_REQUIRED;
    private static final OptionCode COD = ShippingConst.COD;
    private static final OptionCode COV = ShippingConst.COV;
    private static final OptionCode DC = ShippingConst.DELIVERY_CONFIRMATION;
    private static final OptionCode HFP = RuleConstants.OPTION_CODE_HFP;
    /**
     * Dotted property paths compared against each message's property name; they must match the
     * engine's paths exactly or the string comparisons fail.
     */
    private static final String WEIGHT = "deliverySpec.itemSpecification.physicalCharacteristics.weight";
    private static final String POSTAL = "deliverySpec.destination.recipient.postalZipCode";
    private static final String PHONE = "deliverySpec.destination.recipient.phoneNumber";
    private static final String LINES = "deliverySpec.itemSpecification.customsSummary.customsDetailList";
    private static final String REASON = "deliverySpec.itemSpecification.customsSummary.reasonForExportCode";

    /**
     * dr is built from fx when the instance is created, so changes to fx's product, reference or
     * customer data made later in a test still apply when dr is validated.
     */
    private final ShippingFixture fx = new ShippingFixture();
    private final DeliveryRequest dr = fx.canadianRequest();

    /**
     * Gives each message as "id property" through describe, leaving parameters out; compare
     * detail, which adds them.
     */
    private List<String> run(DeliveryRequest d, RuleContext context) {
        return describe(fx.engine.validate(d, context));
    }

    private List<String> v(DeliveryRequest d) {
        return run(d, DR_VALIDATION);
    }

    /**
     * Adds the parameter array through Arrays.toString, so a message with no parameters ends in "
     * []", and the expected strings used with this helper must include that suffix.
     */
    private List<String> detail(DeliveryRequest d, RuleContext context) {
        return fx.engine.validate(d, context).stream()
                .map(m -> m.getMessageId() + " " + m.getPropertyName() + " " + Arrays.toString(m.getParameters()))
                .collect(Collectors.toList());
    }

    private static DeliverySpecification spec(DeliveryRequest d) {
        return d.getDeliverySpec();
    }

    private static PhysicalCharacteristics phys(DeliveryRequest d) {
        return spec(d).getItemSpecification().getPhysicalCharacteristics();
    }

    private static MailingAddress recipient(DeliveryRequest d) {
        return spec(d).getDestination().getRecipient();
    }

    private static CustomsSummary customs(DeliveryRequest d) {
        return spec(d).getItemSpecification().getCustomsSummary();
    }

    /**
     * Reads only the first customs line; List.get throws if the request carries no customs lines,
     * so callers use requests built by internationalRequest.
     */
    private static ContentSpecification line(DeliveryRequest d) {
        return customs(d).getCustomsDetailList().get(0).getSpecification();
    }

    /**
     * Always starts from a new canadianRequest, so the mode change does not touch the shared dr;
     * the tests use modes 1, 3, 4 and 5.
     */
    private DeliveryRequest inMode(int mode) {
        DeliveryRequest d = fx.canadianRequest();
        ShippingValidationUtil.setDRMode(d, mode);
        return d;
    }

    /**
     * Registers option details for the code and adds one ProductOption instance to both the
     * domestic and the international product, so edits to the returned option, such as related
     * options, apply to both products.
     */
    private ProductOption offer(OptionCode code, boolean valueRequired) {
        OptionDetails details = new OptionDetails();
        details.setValueRequired(valueRequired);
        fx.products.putOptionDetails(code, details);
        ProductOption option = new ProductOption();
        option.setOptionCode(code);
        fx.domestic.getProductOptions().add(option);
        fx.international.getProductOptions().add(option);
        return option;
    }

    /**
     * A null amount stays null, which the mandatory-amount checks rely on; other amounts are
     * parsed as given, so "10.555" keeps three decimal places.
     */
    private DeliveryRequest withOption(DeliveryRequest d, OptionCode code, String amount) {
        spec(d).getOptions().add(new Option(code, amount == null ? null : new BigDecimal(amount)));
        return d;
    }

    @Test
    void validateGivesNothingForValidRequestAndRuleMessageForFault() {
        // Fixes the baseline: both fixture requests give no message in every context, so each
        // later assertion isolates the effect of a single change.
        for (RuleContext context : RuleContext.values()) {
            assertEquals(List.of(), run(dr, context), context.name());
            assertEquals(List.of(), run(fx.internationalRequest(), context), context.name());
        }
        spec(dr).getItemSpecification().setQuantity(0);
        assertEquals(List.of("M1726 deliverySpec.itemSpecification.quantity"), v(dr));
    }

    @Test
    void runnerStoresMessagesOnSpecAndListsMandatoryProperties() {
        DeliveryRequest valid = fx.canadianRequest();
        assertTrue(fx.engine.validate(valid));
        assertEquals(List.of(), spec(valid).getMessages());
        assertTrue(fx.engine.getMandatoryProperties(valid).isEmpty());

        spec(dr).getItemSpecification().setQuantity(0);
        spec(dr).setSender(null);
        assertFalse(fx.engine.validate(dr));
        // Messages come in rule order, sender first, while the expected property list that follows
        // is in alphabetical order of the paths.
        assertEquals(List.of("M7131 deliverySpec.sender", "M1726 deliverySpec.itemSpecification.quantity"),
                describe(spec(dr).getMessages()));
        assertEquals(List.of("deliverySpec.itemSpecification.quantity", "deliverySpec.sender"),
                new ArrayList<>(fx.engine.getMandatoryProperties(dr)));
    }

    /**
     * Calls the single-field check directly with property name "p" and keeps only the id and its
     * parameters, joined without a space.
     */
    private List<String> itmatt(String value, ITMATTFieldName field) {
        List<Message> messages = new ArrayList<>();
        fx.engine.validateFieldsForITMATT(value, "p", field, messages);
        return messages.stream().map(m -> m.getMessageId() + Arrays.toString(m.getParameters()))
                .collect(Collectors.toList());
    }

    @Test
    void itmattChecksCustomsFields() {
        // A blank description and a generic word both give M7341, while a blank HS code gives
        // nothing, so blankness is handled differently for each field.
        assertEquals(List.of("M7341[]"), itmatt("  ", ITMATTFieldName.CUSTOMS_DESCRIPTION));
        assertEquals(List.of("M7341[]"), itmatt("gifts", ITMATTFieldName.CUSTOMS_DESCRIPTION));
        assertEquals(List.of(), itmatt("Wool sweater", ITMATTFieldName.CUSTOMS_DESCRIPTION));
        assertEquals(List.of("M7336[ITMATT_HSCODE]"), itmatt("123456", ITMATTFieldName.HS_TARIFF_CODE));
        assertEquals(List.of(), itmatt(" ", ITMATTFieldName.HS_TARIFF_CODE));
    }

    @Test
    void itmattFlagsPlaceholderValuesPerField() {
        // Each value is paired with the field-name parameter expected from the engine; the same id
        // can carry different fields, as M7336 does here for CITY and for HS_TARIFF_CODE in the
        // test above.
        assertEquals(List.of("M7334[ITMATT_NAME]"), itmatt("A", ITMATTFieldName.NAME));
        assertEquals(List.of("M7335[ITMATT_COMPANY]"), itmatt("aaaa", ITMATTFieldName.COMPANY));
        assertEquals(List.of("M7336[ITMATT_CITY]"), itmatt("dcba", ITMATTFieldName.CITY));
        // "11111" passes as a ZIP, while the all-digit "4711" is flagged as a NAME, so digit
        // checks depend on the field.
        assertEquals(List.of(), itmatt("11111", ITMATTFieldName.ZIP));
        assertEquals(List.of("M7337[ITMATT_NAME]"), itmatt("4711", ITMATTFieldName.NAME));
        assertEquals(List.of("M7338[ITMATT_ZIP]"), itmatt("(-)", ITMATTFieldName.ZIP));
        assertEquals(List.of("M7338[ITMATT_ADDR1]"), itmatt("#!?", ITMATTFieldName.ADDRESS_LINE1));
        assertEquals(List.of("M7339[ITMATT_ADDR2]"), itmatt("12-34", ITMATTFieldName.ADDRESS_LINE2));
        // For this message the offending value is echoed as a second parameter after the field
        // name.
        assertEquals(List.of("M7340[ITMATT_NAME, n/a]"), itmatt("n/a", ITMATTFieldName.NAME));
        assertEquals(List.of("M7341[]"), itmatt("Box", ITMATTFieldName.CUSTOMS_DESCRIPTION));
        // A city containing non-ASCII letters gets its own message id.
        assertEquals(List.of("M7342[ITMATT_CITY]"), itmatt("Łódź", ITMATTFieldName.CITY));
    }

    @Test
    void mod11ChecksComputeCheckDigits() {
        // The valid and invalid item ids differ only in the last digit before the country suffix,
        // so that digit alone decides the result.
        assertTrue(ShippingRuleEngineImpl.isItemIdMod11("TG123456785CA"));
        assertFalse(ShippingRuleEngineImpl.isItemIdMod11("TG123456784CA"));
        assertTrue(ShippingRuleEngineImpl.isItemIdMod11("AA000000005CA")); // remainder 0
        assertTrue(ShippingRuleEngineImpl.isItemIdMod11("AA020000000CA")); // remainder 1
        // The same holds for the twelve-digit form: only the last digit changes between the
        // passing and the failing id.
        assertTrue(ShippingRuleEngineImpl.isItemIdFedExMod11("123456789012"));
        assertFalse(ShippingRuleEngineImpl.isItemIdFedExMod11("123456789013"));
        assertTrue(ShippingRuleEngineImpl.isItemIdFedExMod11("003000000000")); // remainder 10
    }

    @Test
    void physicalLimitsDependOnContext() {
        // These limits are set on the shared domestic product object, so they apply to every
        // request on that product, including ones built later in this test.
        Limitations limits = fx.domestic.getLimitations();
        limits.setMaxDimensionsSum(new BigDecimal(50));
        limits.setMaxGirth(new BigDecimal(50));
        limits.setMaxLength(new BigDecimal(25));
        limits.setMinWidth(new BigDecimal(25));
        phys(dr).setWeight(new BigDecimal(35000));
        String length = "deliverySpec.itemSpecification.physicalCharacteristics.length";
        // Messages expected in RATING; the weight limit is reported as [30, kg] even though only
        // dimension limits are set here.
        List<String> rating = List.of("M1712 " + length + " []", "M2641 " + length + " [25]",
                "M1731 deliverySpec.itemSpecification.physicalCharacteristics.width []",
                "M7007 " + WEIGHT + " [30, kg]");
        List<String> all = new ArrayList<>(rating);
        // DR_VALIDATION adds the dimension-sum message M1755 in front of the RATING messages,
        // while PRICE_SHOPPING gives none of them.
        all.add(0, "M1755 " + length + " [50]");
        assertEquals(all, detail(dr, DR_VALIDATION));
        assertEquals(rating, detail(dr, RATING));
        assertEquals(List.of(), detail(dr, PRICE_SHOPPING));

        DeliveryRequest light = fx.canadianRequest();
        // Switching the limit to 900 g changes the weight message parameters to [900, g]; the
        // dimension-sum limit of 50 is still set, so M1755 stays.
        limits.setWeightUnitOfMeasure(WeightUnitOfMeasure.g);
        limits.setMaxWeight(new BigDecimal(900));
        limits.setMinWidth(null);
        limits.setMaxGirth(null);
        limits.setMaxLength(null);
        assertEquals(List.of("M1755 " + length + " [50]", "M7007 " + WEIGHT + " [900, g]"), detail(light, DR_VALIDATION));
        // In mode 4 the weight limit is no longer reported, but the dimension-sum check still is.
        ShippingValidationUtil.setDRMode(light, 4);
        assertEquals(List.of("M1755 " + length + " [50]"), detail(light, DR_VALIDATION));
    }

    @Test
    void decimalsAreCheckedOnlyInValidation() {
        // Expected result: the length with two decimals is flagged (M2187) and the weight with
        // four decimals is flagged (M1117), while the width "20.10" raises nothing.
        phys(dr).setLength(new BigDecimal("30.25"));
        phys(dr).setWidth(new BigDecimal("20.10"));
        phys(dr).setWeight(new BigDecimal("1000.0005"));
        assertEquals(List.of("M2187 deliverySpec.itemSpecification.physicalCharacteristics.length",
                "M1117 " + WEIGHT), v(dr));
        // RATING skips these decimal checks, and mode 4 drops only the weight one.
        assertEquals(List.of(), run(dr, RATING));
        ShippingValidationUtil.setDRMode(dr, 4);
        assertEquals(List.of("M2187 deliverySpec.itemSpecification.physicalCharacteristics.length"), v(dr));
    }

    @Test
    void missingDimensionsAndWeight() {
        // In DR_MANDATORY a single missing dimension is flagged, but once all three are missing
        // nothing is reported.
        phys(dr).setHeight(null);
        assertEquals(List.of("M1164 deliverySpec.itemSpecification.physicalCharacteristics.height"),
                run(dr, DR_MANDATORY));
        phys(dr).setLength(null);
        phys(dr).setWidth(null);
        assertEquals(List.of(), run(dr, DR_MANDATORY));

        // Zero and null weight both give M1163 in PRICE_SHOPPING.
        phys(dr).setWeight(BigDecimal.ZERO);
        assertEquals(List.of("M1163 " + WEIGHT), run(dr, PRICE_SHOPPING));
        phys(dr).setWeight(null);
        assertEquals(List.of("M1163 " + WEIGHT), run(dr, PRICE_SHOPPING));
        // The open-return category, and the auth-return category combined with source app CPO,
        // each suppress the weight message; auth-return with BDT does not.
        dr.setCategory(RuleConstants.CATEGORY_OPEN_RETURN);
        assertEquals(List.of(), run(dr, PRICE_SHOPPING));
        dr.setCategory(RuleConstants.CATEGORY_AUTH_RETURN);
        dr.setSourceApp(SourceApp.CPO);
        assertEquals(List.of(), run(dr, PRICE_SHOPPING));
        dr.setSourceApp(SourceApp.BDT);
        assertEquals(List.of("M1163 " + WEIGHT), run(dr, PRICE_SHOPPING));
        // A mode 4 request with no weight also passes PRICE_SHOPPING.
        DeliveryRequest prepaid = inMode(4);
        phys(prepaid).setWeight(null);
        assertEquals(List.of(), run(prepaid, PRICE_SHOPPING));
    }

    /**
     * Builds the request in the given mode with no province, so in postalCodeFormatDependsOnMode
     * only postal-code messages are expected.
     */
    private List<String> postal(int mode, String code) {
        DeliveryRequest d = inMode(mode);
        spec(d).getItemSpecification().setQuantity(2); // no item id needed
        recipient(d).setProvState(null);
        recipient(d).setPostalZipCode(code);
        return detail(d, DR_VALIDATION);
    }

    @Test
    void postalCodeFormatDependsOnMode() {
        // Registers three-character prefixes with their provinces; the mode decides whether a bare
        // prefix, a full code or neither is accepted.
        fx.referenceData.addPostalCode("K2P", "ON");
        fx.referenceData.addPostalCode("K1A", "ON");
        fx.referenceData.addPostalCode("A0K", "NL");
        // In mode 1 the five-character "K1A0B" gives M5024, which echoes the value, followed by
        // M1740.
        assertEquals(List.of("M5024 " + POSTAL + " [K1A0B]", "M1740 " + POSTAL + " []"), postal(1, "K1A0B"));
        // Mode 3 accepts the registered prefix "K2P" alone but gives M7052 for "A0K" and for "K2P
        // 1L".
        assertEquals(List.of(), postal(3, "K2P"));
        assertEquals(List.of("M7052 " + POSTAL + " []"), postal(3, "A0K"));
        assertEquals(List.of("M7052 " + POSTAL + " []", "M1740 " + POSTAL + " []"), postal(3, "K2P 1L"));
        // Mode 5 turns this around: it accepts "A0K" and gives M7053 for "K1A".
        assertEquals(List.of(), postal(5, "A0K"));
        assertEquals(List.of("M7053 " + POSTAL + " []"), postal(5, "K1A"));

        // In the default mode "K2P 1L5" gives M1740.
        recipient(dr).setPostalZipCode("K2P 1L5");
        assertEquals(List.of("M1740 " + POSTAL), v(dr));
        // "K1A" is registered for ON, so naming QC as the province gives M2653.
        recipient(dr).setPostalZipCode("K1A 0B1");
        recipient(dr).setProvState("QC");
        assertEquals(List.of("M2653 " + POSTAL), v(dr));
    }

    @Test
    void senderAndRecipientAddressChecks() {
        // A sender country of USA gives M8048 on the sender.
        spec(dr).getSender().setCountry(CountryCode.USA);
        assertEquals(List.of("M8048 deliverySpec.sender"), v(dr));

        DeliveryRequest noCity = fx.canadianRequest();
        spec(noCity).getSender().setCity(" ");
        // A blank sender city gives a message on the sender and one on sender.city in
        // DR_VALIDATION, but only the sender one in DR_MANDATORY.
        assertEquals(List.of("M7131 deliverySpec.sender", "M7131 deliverySpec.sender.city"), v(noCity));
        assertEquals(List.of("M7131 deliverySpec.sender"), run(noCity, DR_MANDATORY));

        DeliveryRequest noStreet = fx.canadianRequest();
        recipient(noStreet).setAddress1(null);
        // A missing recipient street line is reported even in PRICE_SHOPPING.
        assertEquals(List.of("M7131 deliverySpec.destination.recipient.address1"), run(noStreet, PRICE_SHOPPING));
    }

    @Test
    void internationalPhoneAndAddressChecks() {
        DeliveryRequest intl = fx.internationalRequest();
        // A null international phone gives only M2695, a blank one gives both M7321 and M2695, and
        // letters give M7321 alone.
        recipient(intl).setPhoneNumber(null);
        assertEquals(List.of("M2695 " + PHONE), v(intl));
        recipient(intl).setPhoneNumber(" ");
        assertEquals(List.of("M7321 " + PHONE, "M2695 " + PHONE), v(intl));
        recipient(intl).setPhoneNumber("+33 abc");
        assertEquals(List.of("M7321 " + PHONE), v(intl));
        // A 26-digit number is rejected with M7321, while the 13-digit "0033142685300" passes.
        recipient(intl).setPhoneNumber("4".repeat(25) + "5");
        assertEquals(List.of("M7321 " + PHONE), v(intl));
        recipient(intl).setPhoneNumber("0033142685300");
        assertEquals(List.of(), v(intl));

        // The city value "Unknown" gives M7340, and switching source app to CPO suppresses it.
        recipient(intl).setCity("Unknown");
        assertEquals(List.of("M7340 deliverySpec.destination.recipient.city"), v(intl));
        intl.setSourceApp(SourceApp.CPO);
        assertEquals(List.of(), v(intl));
    }

    @Test
    void optionPrerequisitesAndConflicts() {
        // getOptionDetails returns the fixture's live details for SO, so adding DC as a
        // prerequisite affects the next validation; dr already carries SO but not DC.
        OptionDetails so = fx.products.getOptionDetails(ShippingConst.CATEGORY, SO);
        so.getPreRequisiteOptionCodes().add(DC);
        assertEquals(List.of("M7050 options [SO, DC]"), detail(dr, DR_VALIDATION));
        // The prerequisite check reports in DR_VALIDATION but not in RATING.
        assertEquals(List.of(), run(dr, RATING));

        // A second international product is registered for France and put on the contract, then
        // used with return-to-sender handling; no message is expected, with the SO prerequisite
        // still in place.
        ProductId smallPacket = ProductId.getInstance("INT.SP.AIR");
        fx.products.putProduct(smallPacket, fx.international, ShippingFixture.FRANCE);
        fx.products.addContractProducts(ShippingFixture.CONTRACT, smallPacket);
        DeliveryRequest intl = fx.internationalRequest();
        spec(intl).setProductId(smallPacket);
        spec(intl).setNonDelivInstructions(NonDelivInstructionsCode.RETURN_TO_SENDER);
        assertEquals(List.of(), v(intl));

        // The SO prerequisite is cleared before COV is offered, so the M7050 from the start of the
        // test does not come back.
        so.getPreRequisiteOptionCodes().clear();
        offer(COV, true);
        fx.products.getOptionDetails(ShippingConst.CATEGORY, COV).getPreRequisiteOptionCodes()
                .add(RuleConstants.OPTION_CODE_REG);
        DeliveryRequest covered = withOption(fx.canadianRequest(), COV, "10");
        assertEquals(List.of(), v(covered));
        // Listing COV as conflicting with SO gives M7051 with both codes as parameters.
        so.getConflictingOptionCodes().add(COV);
        assertEquals(List.of("M7051 options [SO, COV]"), detail(covered, DR_VALIDATION));
    }

    @Test
    void optionAmountsAndAllowedOptions() {
        offer(COV, true);
        fx.products.putOptionDetails(DC, new OptionDetails());
        // Giving SO an amount gives M9117 on OPTION_AMOUNT_SO in both DR_VALIDATION and RATING.
        spec(dr).getOptionByCode(SO).setAmount(new BigDecimal(5));
        assertEquals(List.of("M9117 OPTION_AMOUNT_SO [SO]"), detail(dr, DR_VALIDATION));
        assertEquals(List.of("M9117 OPTION_AMOUNT_SO [SO]"), detail(dr, RATING));

        // COV is offered as value-required, so a null amount gives M1128 in DR_MANDATORY and three
        // decimals give M2173.
        assertEquals(List.of("M1128 OPTION_AMOUNT_COV"), run(withOption(fx.canadianRequest(), COV, null), DR_MANDATORY));
        assertEquals(List.of("M2173 OPTION_AMOUNT_COV"), v(withOption(fx.canadianRequest(), COV, "10.555")));
        // DC has option details but offer was never called for it, so the product does not list
        // it, and M1722 is reported on options_DC.
        assertEquals(List.of("M1722 options_DC [DC]"), detail(withOption(fx.canadianRequest(), DC, null), DR_VALIDATION));
    }

    @Test
    void customsCurrencyAndConversionRate() {
        DeliveryRequest intl = fx.internationalRequest();
        String currency = "deliverySpec.itemSpecification.customsSummary.currency";
        String rate = "deliverySpec.itemSpecification.customsSummary.cadConversionRate";
        // An unregistered currency gives M7322, and without a conversion rate M7031 is reported as
        // well; registering the currency leaves only M7031.
        customs(intl).setCurrency("USD");
        assertEquals(List.of("M7322 " + currency, "M7031 " + rate), v(intl));
        fx.referenceData.addCurrency("USD");
        assertEquals(List.of("M7031 " + rate), run(intl, DR_MANDATORY));
        // A negative rate gives M7197, while 1.35 passes.
        customs(intl).setCadConversionRate(new BigDecimal(-1));
        assertEquals(List.of("M7197 " + rate), v(intl));
        customs(intl).setCadConversionRate(new BigDecimal("1.35"));
        assertEquals(List.of(), v(intl));
        // A null currency gives M7322 followed by M1150.
        customs(intl).setCurrency(null);
        assertEquals(List.of("M7322 " + currency, "M1150 " + currency), v(intl));
    }

    @Test
    void customsDeclarationContents() {
        DeliveryRequest intl = fx.internationalRequest();
        // A truncated HS code gives M7048 on the customs line list, while the full dotted form
        // passes.
        line(intl).setHsTarifCode("6110.1");
        assertEquals(List.of("M7048 " + LINES), v(intl));
        line(intl).setHsTarifCode("6110.11.00.10");
        assertEquals(List.of(), v(intl));

        // A customs line unit weight of 600 is reported on the item weight path, not on the line;
        // 400 passes.
        line(intl).setUnitWeight(new BigDecimal(600));
        assertEquals(List.of("M2700 " + WEIGHT), v(intl));
        line(intl).setUnitWeight(new BigDecimal(400));

        // An unknown customs unit of measure gives M7333 in DR_MANDATORY; "PCE" is accepted.
        line(intl).setCustomsUnitOfMeasure("XYZ");
        assertEquals(List.of("M7333 " + LINES), run(intl, DR_MANDATORY));
        line(intl).setCustomsUnitOfMeasure("PCE");

        // A generic description gives M7341; source app CPO suppresses it, and that setting stays
        // for the rest of this test.
        line(intl).setDescription("Gift");
        assertEquals(List.of("M7341 " + LINES), v(intl));
        intl.setSourceApp(SourceApp.CPO);
        assertEquals(List.of(), v(intl));

        // A null description gives M1151 in DR_MANDATORY.
        line(intl).setDescription(null);
        assertEquals(List.of("M1151 " + LINES), run(intl, DR_MANDATORY));
        ContentSpecification complete = new ContentSpecification();
        complete.setDescription("Scarf");
        complete.setCountryOfOrigin(ShippingFixture.FRANCE);
        complete.setCustomsValue(BigDecimal.TEN);
        complete.setUnitWeight(BigDecimal.ONE);
        CustomsDetail second = new CustomsDetail();
        second.setQuantity(1);
        second.setSpecification(complete);
        customs(intl).getCustomsDetailList().add(second);
        // With a complete second line added, the assertion expects DR_MANDATORY to pass even
        // though the first line's description is still null.
        assertEquals(List.of(), run(intl, DR_MANDATORY));
    }

    @Test
    void customsReasonForExport() {
        DeliveryRequest intl = fx.internationalRequest();
        // "GIF", "XYZ" and a null code all give M7088 on the reason code.
        customs(intl).setReasonForExportCode("GIF");
        assertEquals(List.of("M7088 " + REASON), v(intl));
        customs(intl).setReasonForExportCode("XYZ");
        assertEquals(List.of("M7088 " + REASON), v(intl));
        customs(intl).setReasonForExportCode(null);
        assertEquals(List.of("M7088 " + REASON), run(intl, DR_MANDATORY));
        // The code "OTH" moves the check to the free-text reason: " ab " gives M7088 there, while
        // "Samples" passes.
        customs(intl).setReasonForExportCode("OTH");
        customs(intl).setReasonForExport(" ab ");
        assertEquals(List.of("M7088 deliverySpec.itemSpecification.customsSummary.reasonForExport"), v(intl));
        customs(intl).setReasonForExport("Samples");
        assertEquals(List.of(), v(intl));
    }

    @Test
    void dutiesNeededForCommerciallyClearedProducts() {
        DeliveryRequest intl = fx.internationalRequest();
        // Marking the international product as commercially cleared makes the duties flag
        // mandatory (M7277); once the flag is true, the prepaid amount is required (M7275).
        fx.products.addCommercialCustomsCleared(ShippingFixture.INT_XP);
        assertEquals(List.of("M7277 deliverySpec.itemSpecification.customsSummary.dutiesPaidBySender"),
                run(intl, DR_MANDATORY));
        customs(intl).setDutiesPaidBySender(true);
        assertEquals(List.of("M7275 deliverySpec.itemSpecification.customsSummary.amountDutiesPrepaid"),
                run(intl, DR_MANDATORY));
    }

    /**
     * Registers the product with the domestic limits for the recipient's country, adds it to the
     * contract and replaces the destination, so only product and recipient differ from the
     * baseline.
     */
    private DeliveryRequest onProduct(String product, MailingAddress recipient) {
        ProductId id = ProductId.getInstance(product);
        fx.products.putProduct(id, fx.domestic, recipient.getCountry());
        fx.products.addContractProducts(ShippingFixture.CONTRACT, id);
        DeliveryRequest d = fx.canadianRequest();
        spec(d).setProductId(id);
        spec(d).setDestination(new Destination(recipient));
        return d;
    }

    @Test
    void productRestrictionsFromReferenceData() {
        DeliverySpecification returnSpec = new DeliverySpecification();
        // A return spec on a product not registered for returns gives M9120 on
        // deliverySpec.productId; registering it clears the message.
        returnSpec.setProductId(ShippingFixture.DOM_EP);
        dr.setReturnSpec(returnSpec);
        assertEquals(List.of("M9120 deliverySpec.productId"), v(dr));
        fx.products.addReturnProduct(ShippingFixture.DOM_EP);
        assertEquals(List.of(), v(dr));

        DeliveryRequest parcel = onProduct("DOM.PC", recipient(fx.canadianRequest()));
        OutletId outlet = new OutletId("0001");
        // An unregistered outlet raises nothing; once it is added as an air-stage outlet, M7324 is
        // reported for this product.
        parcel.getInductionSpec().setOutletId(outlet);
        assertEquals(List.of(), v(parcel));
        fx.referenceData.addAirStageOutlet(outlet);
        assertEquals(List.of("M7324 deliverySpec.productId"), v(parcel));
        parcel.getInductionSpec().setOutletId(null);
        // With the outlet cleared, registering the air-stage postal code "K1A0B1" brings back
        // M7324.
        fx.referenceData.addAirStagePostalCode("K1A0B1");
        assertEquals(List.of("M7324 deliverySpec.productId"), v(parcel));

        DeliveryRequest us = onProduct("USA.PW.ENV",
                ShippingExample.address("Ana Rivera", "1 Calle Sol", "San Juan", "PR", "00901", CountryCode.USA));
        assertEquals(List.of(), v(us));
        // Adding PR as a protectorate state gives M7130 for the US product with a San Juan
        // address.
        fx.referenceData.addUsaProtectorateState(new RegionCode("PR"));
        assertEquals(List.of("M7130 deliverySpec.productId"), v(us));
    }

    @Test
    void postOfficeDeliveryNeedsOpenOutlet() {
        // The post-office option is offered without a required value, so only the outlet id is
        // checked: an outlet missing from reference data gives OUTLET_CLOSED, and a null id gives
        // M7229.
        offer(ShippingConst.DELIVER_TO_POST_OFFICE, false);
        withOption(dr, ShippingConst.DELIVER_TO_POST_OFFICE, null);
        OutletId outlet = new OutletId("0002");
        spec(dr).getDestination().setDeliverToPostOfficeId(outlet);
        assertEquals(List.of("OUTLET_CLOSED d2poOptionOutlet"), run(dr, RATING));
        fx.referenceData.addOutlet(outlet);
        assertEquals(List.of(), run(dr, RATING));
        spec(dr).getDestination().setDeliverToPostOfficeId(null);
        assertEquals(List.of("M7229 d2poOptionOutlet"), run(dr, RATING));
    }

    @Test
    void codLimitsAndRequiredOptions() {
        // COD is offered together with HFP, and the request carries both; 5000 passes and 5000.01
        // gives M2683 with the 5000 limit.
        offer(COD, true);
        offer(HFP, false);
        withOption(dr, HFP, null);
        withOption(dr, COD, "5000");
        Option cod = spec(dr).getOptionByCode(COD);
        assertEquals(List.of(), v(dr));
        cod.setAmount(new BigDecimal("5000.01"));
        assertEquals(List.of("M2683 OPTION_AMOUNT_COD [5000]"), detail(dr, DR_VALIDATION));

        // With shipping cost included, 4990 plus the 15 due amount is 5005, which is above 5000,
        // so M2683 comes back.
        cod.setAmount(new BigDecimal(4990));
        dr.getHandlingPreferences().setIncludeShippingCost(true);
        PricingResult price = new PricingResult();
        price.setDueAmount(new BigDecimal(15));
        dr.setPricingResult(price);
        assertEquals(List.of("M2683 OPTION_AMOUNT_COD [5000]"), detail(dr, DR_VALIDATION));
        dr.getHandlingPreferences().setIncludeShippingCost(false);

        // For an SMB customer the limit drops to 999.99, and M7302 is reported on paidByCustomer
        // at any COD amount here; 1000 also gives M2683 [999.99]. Clearing paidByCustomer removes
        // both.
        fx.customers.addSMBCustomer(ShippingFixture.CUSTOMER);
        cod.setAmount(new BigDecimal("999.99"));
        assertEquals(List.of("M7302 settlementDetails.paidByCustomer []"), detail(dr, DR_VALIDATION));
        cod.setAmount(new BigDecimal(1000));
        assertEquals(List.of("M2683 OPTION_AMOUNT_COD [999.99]", "M7302 settlementDetails.paidByCustomer []"),
                detail(dr, DR_VALIDATION));
        dr.getSettlementDetails().setPaidByCustomer(null);
        assertEquals(List.of(), v(dr));

        // Removing HFP relies on Option equality matching the HFP option added earlier; without
        // HFP, COD gives M7286.
        spec(dr).getOptions().remove(new Option(HFP));
        assertEquals(List.of("M7286 options_COD"), v(dr));
        // A zero COD amount gives M1168 in RATING.
        cod.setAmount(BigDecimal.ZERO);
        assertEquals(List.of("M1168 OPTION_AMOUNT_COD"), run(dr, RATING));
    }

    @Test
    void coverageLimits() {
        ProductOption coverage = offer(COV, true);
        offer(DC, false);
        withOption(dr, COV, "150");
        // A maximum coverage of 100 with an amount of 150 gives M1718 [100] in RATING.
        fx.domestic.getLimitations().setMaxCoverage(new BigDecimal(100));
        assertEquals(List.of("M1718 OPTION_AMOUNT_COV [100]"), detail(dr, RATING));
        fx.domestic.getLimitations().setMaxCoverage(null);

        // Under this rule, a COV amount of 100 or more requires DC: 150 without DC gives M7325,
        // while 99, or 150 with DC added, passes.
        RelatedOption related = new RelatedOption();
        related.setOptionCode(DC);
        related.setOperator("GE");
        related.setParentValue(new BigDecimal(100));
        related.setMandatory(true);
        coverage.getRelatedOptions().add(related);
        assertEquals(List.of("M7325 OPTION_AMOUNT_COV"), v(dr));
        spec(dr).getOptionByCode(COV).setAmount(new BigDecimal(99));
        assertEquals(List.of(), v(dr));
        spec(dr).getOptionByCode(COV).setAmount(new BigDecimal(150));
        withOption(dr, DC, null);
        assertEquals(List.of(), v(dr));
        coverage.getRelatedOptions().clear();

        // Marking the item as a document gives M1489 for coverage, and a zero amount gives M1166
        // in RATING.
        phys(dr).setDocument(true);
        assertEquals(List.of("M1489 OPTION_AMOUNT_COV"), v(dr));
        spec(dr).getOptionByCode(COV).setAmount(BigDecimal.ZERO);
        assertEquals(List.of("M1166 OPTION_AMOUNT_COV"), run(dr, RATING));

        // On the international product 200 gives M1719 [160] and exactly 160 passes, so that limit
        // is inclusive.
        DeliveryRequest intl = withOption(fx.internationalRequest(), COV, "200");
        assertEquals(List.of("M1719 OPTION_AMOUNT_COV [160]"), detail(intl, DR_VALIDATION));
        spec(intl).getOptionByCode(COV).setAmount(new BigDecimal(160));
        assertEquals(List.of(), v(intl));
    }

    /**
     * Sets product, mode and item id on a new request and validates it under DR_VALIDATION.
     */
    private List<String> itemId(ProductId product, int mode, String id) {
        DeliveryRequest d = inMode(mode);
        spec(d).setProductId(product);
        spec(d).getReference().setItemId(id);
        return v(d);
    }

    @Test
    void itemIdPatternsPerMode() {
        ProductId ep = ShippingFixture.DOM_EP;
        List<String> bad = List.of("M7046 deliverySpec.reference.itemId");
        // In mode 1 both the 13-character form and the 16-digit form pass; a short id, letters in
        // the numeric form, a non-CA suffix or a wrong check digit each give M7046.
        assertEquals(List.of(), itemId(ep, 1, "TG123456785CA"));
        assertEquals(List.of(), itemId(ep, 1, "1234567890123456"));
        assertEquals(bad, itemId(ep, 1, "TG12345678CA"));
        assertEquals(bad, itemId(ep, 1, "12345678901234AB"));
        assertEquals(bad, itemId(ep, 1, "TG123456785US"));
        assertEquals(bad, itemId(ep, 1, "TG123456784CA"));

        List<String> wrongPrefix = List.of("M1394 deliverySpec.reference.itemId");
        // Mode 3 gives M1394 for the prefix "EE", while "TG" passes.
        assertEquals(List.of(), itemId(ep, 3, "TG123456785CA"));
        assertEquals(wrongPrefix, itemId(ep, 3, "EE123456785CA"));
        // On this product in mode 5 the prefix "TM" passes and "TG" gives M1394.
        ProductId prepaid = ProductId.getInstance("DOM.PC.PP");
        fx.products.putProduct(prepaid, fx.domestic, CountryCode.CANADA);
        assertEquals(List.of(), itemId(prepaid, 5, "TM123456785CA"));
        assertEquals(wrongPrefix, itemId(prepaid, 5, "TG123456785CA"));
    }

    @Test
    void notificationChecks() {
        Notification notification = new Notification();
        spec(dr).setNotification(notification);
        // A malformed address raises nothing while all three flags are false; turning onDelivery
        // on gives M2146.
        notification.setClientNotifEmail(new NotificationEmail("not-an-email", false, false, false));
        assertEquals(List.of(), v(dr));
        notification.getClientNotifEmail().setOnDelivery(true);
        assertEquals(List.of("M2146 deliverySpec.notification.clientNotifEmail.email"), v(dr));
        notification.getClientNotifEmail().setEmail("jean@example.ca");
        notification.setMoboNotifEmail(new NotificationEmail("a*b@example.ca", false, true, false));
        assertEquals(List.of("M2146 deliverySpec.notification.moboNotifEmail.email",
                "M2114 deliverySpec.notification.moboNotifEmail.email"), v(dr));
        notification.getMoboNotifEmail().setOnException(false);

        // The ORDER_ID subject makes customerRef1 required (M1691) until it is set.
        notification.setEmailSubject(NotificationEmailSubject.ORDER_ID);
        assertEquals(List.of("M1691 deliverySpec.reference.customerRef1"), v(dr));
        spec(dr).getReference().setCustomerRef1("PO-17");
        assertEquals(List.of(), v(dr));

        // A 151-character email text gives M1690 with the length as parameter.
        notification.setEmailTxt("x".repeat(151));
        assertEquals(List.of("M1690 deliverySpec.notification.emailTxt [151]"), detail(dr, DR_VALIDATION));
    }

    @Test
    void contractChecks() {
        // A product that is registered but not on the contract gives M7130.
        ProductId xp = ProductId.getInstance("DOM.XP");
        fx.products.putProduct(xp, fx.domestic, CountryCode.CANADA);
        DeliveryRequest offContract = fx.canadianRequest();
        spec(offContract).setProductId(xp);
        assertEquals(List.of("M7130 deliverySpec.productId"), v(offContract));

        DeliveryRequest other = fx.canadianRequest();
        // Mailing on behalf of a customer with no relationship gives M2632 on contractId.
        other.getSettlementDetails().setMailedOnBehalfOfCustomer(new CustomerId("0009999999"));
        assertEquals(List.of("M2632 settlementDetails.contractId"), v(other));

        // 86,400,000 ms is one day, so the MOBO contract expired yesterday and M2633 is reported.
        Date yesterday = new Date(System.currentTimeMillis() - 86_400_000L);
        CustomerMOBORelationship expired = new CustomerMOBORelationship();
        expired.addContract(ShippingConst.CATEGORY, ShippingFixture.CONTRACT, yesterday);
        fx.customers.putMOBORelationship(ShippingFixture.CUSTOMER, ShippingFixture.CUSTOMER, expired);
        assertEquals(List.of("M2633 settlementDetails.contractId"), v(dr));
        // Adding a second contract with no date changes the message to M2632.
        expired.addContract(ShippingConst.CATEGORY, new ContractId("0040000002"), null);
        assertEquals(List.of("M2632 settlementDetails.contractId"), v(dr));
    }

    @Test
    void regionalPrepaidNeedsSenderAndDestinationInOneRegion() {
        fx.referenceData.addPostalCode("V6B 1A1", "BC");
        // A mode 4 request with a regional prepaid qualifier passes as built; a BC recipient gives
        // M7035, and moving the sender to "P7B 1A1" clears it.
        DeliveryRequest d = inMode(4);
        PrepaidQualifier qualifier = new PrepaidQualifier();
        qualifier.setScope(RuleConstants.PRODUCT_SCOPE_REGIONAL);
        spec(d).setPrepaidQualifier(qualifier);
        assertEquals(List.of(), v(d));
        recipient(d).setProvState("BC");
        recipient(d).setPostalZipCode("V6B 1A1");
        assertEquals(List.of("M7035 deliverySpec.productId"), v(d));
        spec(d).getSender().setPostalZipCode("P7B 1A1");
        assertEquals(List.of(), v(d));
    }

    @Test
    void returnLabelNeedsReturnSpec() {
        // Requesting a return label without a return spec gives messages on the return recipient
        // and the return product in DR_MANDATORY.
        dr.getHandlingPreferences().setReturnLabelRequested(true);
        assertEquals(List.of("M7131 returnSpec.destination.recipient", "M5026 returnSpec.productId"),
                run(dr, DR_MANDATORY));
        DeliverySpecification returnSpec = new DeliverySpecification();
        returnSpec.setProductId(ShippingFixture.DOM_EP);
        returnSpec.setDestination(new Destination(ShippingExample.address("Shipping desk", "200 Elgin St", "Ottawa",
                "ON", "K2P 1L", CountryCode.CANADA)));
        dr.setReturnSpec(returnSpec);
        // The postal code "K2P 1L" gives M5025, with the raw value as its only parameter; the full
        // "K2P 1L4" passes.
        List<Message> messages = fx.engine.validate(dr, DR_MANDATORY);
        assertEquals(List.of("M5025 returnSpec.destination.recipient.postalZipCode"), describe(messages));
        assertArrayEquals(new String[] {"K2P 1L"}, messages.get(0).getParameters());
        returnSpec.getDestination().getRecipient().setPostalZipCode("K2P 1L4");
        assertEquals(List.of(), run(dr, DR_MANDATORY));
    }
}
