package cpdt.domain.product;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;

/**
 * Tells where a product may go and how it clears customs; the caller hands it in.
 */
public interface ProductAvailablitySource {
    boolean isCommercialCustomsCleared(ProductCategory category, ProductId productId);

    /**
     * This also takes the contract, so for one product and country the answer may differ from
     * contract to contract.
     */
    boolean isAvailableForCountry(ProductCategory category, ProductId productId, CountryCode countryCode,
                                  ContractId contractId);
}
