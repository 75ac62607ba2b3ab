package cpdt.domain.product;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;

/**
 * Looks up what a product is and allows; the caller hands it in.
 */
public interface ProductDetailsSource {
    /**
     * @throws cpdt.domain.BusinessException PSIDInv for an unknown product,
     *         DestinationCountryCodeInv for a country the product is not offered to
     */
    ProductDetails getProductDetails(ProductId productId, CountryCode countryCode);

    /**
     * @return the details of that product on that contract, or null for an unknown product
     */
    ProductDetails getProductDetails(ProductId productId, ProductCategory category, CountryCode countryCode,
                                     ContractId contractId);
}
