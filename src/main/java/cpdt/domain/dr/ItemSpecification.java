/*
 * Describes the item itself: its type, label type, quantity, physical characteristics and customs
 * summary. The physical characteristics start as an instance with no dimensions or weight, so
 * callers can set sizes on it without a null check. The other fields stay null until set.
 */
package cpdt.domain.dr;

import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;

/**
 * The item: its type and label, how many, its size and its customs declaration.
 */
public class ItemSpecification {
    private ItemType itemType;
    private CustomerLabelType customerLabelType;
    /**
     * Boxed, so null means no quantity was given, which differs from a quantity of zero.
     */
    private Integer quantity;
    /**
     * All four measures are null here, so getGirth on this default returns null until width and
     * height are set.
     */
    private PhysicalCharacteristics physicalCharacteristics = new PhysicalCharacteristics(null, null, null, null);
    private CustomsSummary customsSummary;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public CustomerLabelType getCustomerLabelType() {
        return customerLabelType;
    }

    public void setCustomerLabelType(CustomerLabelType customerLabelType) {
        this.customerLabelType = customerLabelType;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public PhysicalCharacteristics getPhysicalCharacteristics() {
        return physicalCharacteristics;
    }

    public void setPhysicalCharacteristics(PhysicalCharacteristics physicalCharacteristics) {
        this.physicalCharacteristics = physicalCharacteristics;
    }

    public CustomsSummary getCustomsSummary() {
        return customsSummary;
    }

    public void setCustomsSummary(CustomsSummary customsSummary) {
        this.customsSummary = customsSummary;
    }
}
