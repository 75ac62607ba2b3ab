/*
 * Gathers what one product offers: its item type, the options it takes at product level and at
 * item level, its limits, and an optional document declaration. The option lists and the
 * Limitations object are final and start empty, so they are filled in place through their getters.
 * GenericValidationUtil reads getProductOptions to list the allowed option codes.
 */
package cpdt.domain.product;

import cpdt.domain.common.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a product is and allows: its item type, options, limits and document declaration.
 */
public class ProductDetails {
    private ItemType itemType;
    private final List<ProductOption> productOptions = new ArrayList<>();
    private final List<ProductOption> itemOptions = new ArrayList<>();
    private final Limitations limitations = new Limitations();
    /**
     * Null unless set; DOCONLY is its only other value.
     */
    private ProductDocumentDeclaration documentDeclaration;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public List<ProductOption> getProductOptions() {
        return productOptions;
    }

    public List<ProductOption> getItemOptions() {
        return itemOptions;
    }

    public Limitations getLimitations() {
        return limitations;
    }

    public ProductDocumentDeclaration getDocumentDeclaration() {
        return documentDeclaration;
    }

    public void setDocumentDeclaration(ProductDocumentDeclaration documentDeclaration) {
        this.documentDeclaration = documentDeclaration;
    }
}
