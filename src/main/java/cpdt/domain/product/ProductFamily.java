package cpdt.domain.product;

import cpdt.domain.common.AbstractCode;
import cpdt.domain.common.ProductId;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A family of products: a leading run of a product id's dot-separated parts, so DOM.XP.CERT is
 * in the families DOM, DOM.XP and DOM.XP.CERT.
 */
public final class ProductFamily extends AbstractCode {
    public ProductFamily(String code) {
        super(code);
    }

    /**
     * @return one family for each leading run of the id's parts; empty for a null id
     */
    public static Set<ProductFamily> getFamiliesForProduct(ProductId productId) {
        // Keeps the families in order from shortest to the full id.
        Set<ProductFamily> families = new LinkedHashSet<>();
        if (productId != null) {
            String id = productId.toString();
            // Each dot ends one family. For DOM.XP.CERT the loop adds DOM and then DOM.XP, and the
            // next line adds the whole id. An id with no dot yields only itself.
            for (int dot = id.indexOf('.'); dot >= 0; dot = id.indexOf('.', dot + 1)) {
                families.add(new ProductFamily(id.substring(0, dot)));
            }
            families.add(new ProductFamily(id));
        }
        return families;
    }
}
