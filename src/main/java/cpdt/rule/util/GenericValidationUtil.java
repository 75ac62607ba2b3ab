package cpdt.rule.util;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.currency.CurrencySource;
import cpdt.domain.customer.CustomerMOBORelationship;
import cpdt.domain.product.OptionsSource;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.product.ProductDetailsSource;
import cpdt.domain.product.ProductOption;
import cpdt.domain.product.ProductSource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stateless static checks shared by the rules.
 */
public class GenericValidationUtil {
    /**
     * Matches letter, digit, letter, then an optional single space, then digit, letter, digit, in
     * either case. Since matches() needs the whole string, leading or trailing blanks fail.
     */
    private static final Pattern POSTAL_CODE_PATTERN = Pattern.compile("[A-Z]\\d[A-Z] ?\\d[A-Z]\\d", Pattern.CASE_INSENSITIVE);

    private GenericValidationUtil() {
    }

    /**
     * @return true when the value has more than that many decimals, trailing zeros aside
     */
    public static boolean checkDecimals(BigDecimal value, int decimals) {
        // Trailing zeros are dropped first. With 2 decimals, 1.500 gives false and 1.505 gives
        // true. Whole numbers such as 100 strip to a negative scale and give false. Null gives
        // false.
        return value != null && value.stripTrailingZeros().scale() > decimals;
    }

    /**
     * @return true when both are set and the first is less than the second
     */
    public static boolean isLessBigDecimal(BigDecimal first, BigDecimal second) {
        // A null on either side counts as not less, so a missing limit never trips the check.
        return first != null && second != null && first.compareTo(second) < 0;
    }

    /**
     * @return true for a full Canadian postal code such as K1A 0B1, with or without the space
     */
    public static boolean isPostalCodeValid(String postalCode) {
        return postalCode != null && POSTAL_CODE_PATTERN.matcher(postalCode).matches();
    }

    public static boolean isValidCurrency(CurrencySource currencySource, String currencyCode) {
        return currencySource.getCurrencyCodes().contains(currencyCode);
    }

    public static boolean isValidCurrencyConversionRate(BigDecimal rate) {
        // Zero and negative rates are invalid. A null rate throws NullPointerException.
        return rate.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * @return true when the product is not among those offered the customer on that contract to
     *         that country
     */
    public static boolean isNotValidProduct(ProductSource productSource, ProductCategory category, CountryCode countryCode,
                                            ContractId contractId, CustomerId customerId, ProductId productId) {
        // Negative form: true means the product is not offered. The product set is fetched again
        // on every call.
        return !productSource.getProducts(category, countryCode, contractId, customerId).contains(productId);
    }

    public static boolean isNotValidReturnProduct(ProductSource productSource, ProductCategory category, ProductId productId) {
        return !productSource.getReturnProducts(category).contains(productId);
    }

    public static boolean isPrepaidProduct(ProductSource productSource, ProductCategory category, ContractId contractId,
                                           ProductId productId) {
        return productSource.getPrepaidProducts(category, contractId).contains(productId);
    }

    /**
     * @return the codes of the options the product offers on that contract to that country
     */
    public static Set<OptionCode> getAllowedOptionCodes(ProductDetailsSource productDetailsSource, OptionsSource optionsSource,
                                                        ProductId productId, CountryCode countryCode, ContractId contractId,
                                                        CustomerId customerId, ProductCategory category) {
        // The contract-aware lookup returns null for an unknown product rather than throwing, so
        // an unknown product yields no allowed options instead of an error.
        ProductDetails details = productDetailsSource.getProductDetails(productId, category, countryCode, contractId);
        if (details == null) {
            // Immutable, so callers must not add to the result.
            return Collections.emptySet();
        }
        // Only product-level options are collected; item options are left out.
        return details.getProductOptions().stream().map(ProductOption::getOptionCode).collect(Collectors.toSet());
    }

    /**
     * @return true when the relationship holds that contract for the category and it has not
     *         expired on that day (null: today)
     */
    public static boolean checkForContract(CustomerMOBORelationship relationship, ProductCategory category,
                                           ContractId contractId, Date day) {
        // getContracts maps each contract id to its expiry. A contract present with a null expiry
        // counts as active.
        return relationship != null && relationship.getContracts(category).containsKey(contractId) &&
                isActive(relationship.getContracts(category).get(contractId), day);
    }

    /**
     * @return true when the relationship holds any contract for the category that has not expired
     *         on that day (null: today)
     */
    public static boolean isAnyActiveContract(CustomerMOBORelationship relationship, ProductCategory category, Date day) {
        // A null relationship or an empty map gives false.
        return relationship != null &&
                relationship.getContracts(category).values().stream().anyMatch(expiry -> isActive(expiry, day));
    }

    private static boolean isActive(Date expiry, Date day) {
        // The expiry day itself still counts as active; only later days fail. With expiry on day
        // D, day D is active and day D+1 is not.
        return expiry == null || !toLocalDate(expiry).isBefore(day == null ? LocalDate.now() : toLocalDate(day));
    }

    private static LocalDate toLocalDate(Date date) {
        // Both dates are cut to the calendar day in the JVM default zone, so the time of day is
        // ignored and the result can shift with that zone.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
