package cpdt.domain.product;

import cpdt.domain.common.ContractId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;

import java.util.Set;

/**
 * Tells which products a customer may use; the caller hands it in.
 */
public interface ProductSource {
    /**
     * @return the products offered the customer on that contract to that country
     */
    Set<ProductId> getProducts(ProductCategory category, CountryCode countryCode, ContractId contractId,
                               CustomerId customerId);

    /**
     * @return the products a return may use in that category
     */
    Set<ProductId> getReturnProducts(ProductCategory category);

    /**
     * @return the prepaid products of that contract
     */
    Set<ProductId> getPrepaidProducts(ProductCategory category, ContractId contractId);
}
