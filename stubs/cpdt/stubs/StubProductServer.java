package cpdt.stubs;

import cpdt.domain.BusinessException;
import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.product.DistArticleDetail;
import cpdt.domain.product.DistArticleDetailSource;
import cpdt.domain.product.OptionDetails;
import cpdt.domain.product.OptionsSource;
import cpdt.domain.product.ProductAvailablitySource;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.product.ProductDetailsSource;
import cpdt.domain.product.ProductSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the product server: in memory, it answers the product, option, availability and
 * article look-ups from the products (with the countries each is offered to), options, contracts,
 * return products and articles its caller puts in.
 */
public class StubProductServer implements ProductDetailsSource, ProductAvailablitySource, OptionsSource,
        ProductSource, DistArticleDetailSource {
    private final Map<ProductId, ProductDetails> products = new HashMap<>();
    private final Map<ProductId, Set<CountryCode>> countries = new HashMap<>();
    private final Set<ProductId> commercialCustomsCleared = new HashSet<>();
    private final Map<OptionCode, OptionDetails> options = new HashMap<>();
    private final Map<ContractId, Set<ProductId>> contractProducts = new HashMap<>();
    private final Set<ProductId> returnProducts = new HashSet<>();
    private final Map<String, DistArticleDetail> articles = new HashMap<>();

    public void putProduct(ProductId productId, ProductDetails details, CountryCode... offeredTo) {
        products.put(productId, details);
        countries.put(productId, Set.of(offeredTo));
    }

    public void addCommercialCustomsCleared(ProductId productId) {
        commercialCustomsCleared.add(productId);
    }

    public void putOptionDetails(OptionCode optionCode, OptionDetails details) {
        options.put(optionCode, details);
    }

    public void addContractProducts(ContractId contractId, ProductId... productIds) {
        contractProducts.computeIfAbsent(contractId, key -> new HashSet<>()).addAll(Set.of(productIds));
    }

    public void addReturnProduct(ProductId productId) {
        returnProducts.add(productId);
    }

    public void putArticle(String sku, DistArticleDetail article) {
        articles.put(sku, article);
    }

    @Override
    public ProductDetails getProductDetails(ProductId productId, CountryCode countryCode) {
        if (!products.containsKey(productId)) {
            throw new BusinessException("PSIDInv");
        }
        if (!countries.get(productId).contains(countryCode)) {
            throw new BusinessException("DestinationCountryCodeInv");
        }
        return products.get(productId);
    }

    @Override
    public ProductDetails getProductDetails(ProductId productId, ProductCategory category, CountryCode countryCode,
                                            ContractId contractId) {
        return products.get(productId);
    }

    @Override
    public boolean isCommercialCustomsCleared(ProductCategory category, ProductId productId) {
        return commercialCustomsCleared.contains(productId);
    }

    @Override
    public boolean isAvailableForCountry(ProductCategory category, ProductId productId, CountryCode countryCode,
                                         ContractId contractId) {
        return countries.getOrDefault(productId, Collections.emptySet()).contains(countryCode);
    }

    @Override
    public OptionDetails getOptionDetails(ProductCategory category, OptionCode optionCode) {
        return options.get(optionCode);
    }

    @Override
    public Set<ProductId> getProducts(ProductCategory category, CountryCode countryCode, ContractId contractId,
                                      CustomerId customerId) {
        return contractProducts.getOrDefault(contractId, Collections.emptySet()).stream()
                .filter(productId -> isAvailableForCountry(category, productId, countryCode, contractId))
                .collect(Collectors.toSet());
    }

    @Override
    public Set<ProductId> getReturnProducts(ProductCategory category) {
        return returnProducts;
    }

    @Override
    public Set<ProductId> getPrepaidProducts(ProductCategory category, ContractId contractId) {
        return contractProducts.getOrDefault(contractId, Collections.emptySet()).stream()
                .filter(productId -> products.containsKey(productId) &&
                        products.get(productId).getItemType() == ItemType.CPC_PREPAID)
                .collect(Collectors.toSet());
    }

    @Override
    public DistArticleDetail getDistArticleDetail(String sku) {
        return articles.get(sku);
    }
}
