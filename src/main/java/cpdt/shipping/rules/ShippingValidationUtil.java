/*
 * Converts between a delivery request's pairing of item type and customer label type and a mode
 * number from 1 to 5. getDRMode reads the pairing and setDRMode writes it, using the same five
 * pairings, so a mode written by setDRMode reads back as the same number.
 */
package cpdt.shipping.rules;

import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.ItemSpecification;

public class ShippingValidationUtil {
	private ShippingValidationUtil() {
	}
	
	   /**
	    * Needs the request, its delivery spec and its item specification to be non-null.
	    * User-supplied pairings are checked before prepaid ones, and CPC_PREPAID with ADDRESS_ONLY
	    * matches neither, so it returns 0.
	    */
	   public static int getDRMode(DeliveryRequest dr){

	        ItemSpecification is = dr.getDeliverySpec().getItemSpecification();
	        if (is.getItemType() == ItemType.USER_SUPPLIED) {
	            if (is.getCustomerLabelType() == CustomerLabelType.NO_LABEL) {
	                //User Supplied + No Label = 1   
	                return 1;
	            } else if (is.getCustomerLabelType() == CustomerLabelType.ADDRESS_ONLY) {
	                //User Supplied + Address Only = 2
	                return 2;
	            } else if (is.getCustomerLabelType() == CustomerLabelType.FULL_LABEL_292) {
	                //User Supplied + Full Label = 3
	                return 3;
	            }
	        }
	        if (is.getItemType() == ItemType.CPC_PREPAID) {
	            if (is.getCustomerLabelType() == CustomerLabelType.NO_LABEL) {
	                //CPC Prepaid + No Label = 4                    
	                return 4;
	            } else if (is.getCustomerLabelType() == CustomerLabelType.FULL_LABEL_292) {
	                //CPC Prepaid + Full Label = 5
	                return 5;
	            }
	        }	        
	        // Any other item type, or a label type with no matching branch, ends here, so 0 means
	        // no recognised mode.
	        return 0;
	    }
	    
	    public static void setDRMode(DeliveryRequest dr, int mode){
	        // Checked before the item specification is read, so a request outside the SHP category
	        // is left untouched when the exception is thrown.
	        if (!ProductCategory.getInstance("SHP").equals(dr.getCategory())){
	            throw new IllegalArgumentException("Can't set DR mode if not shipping - cat is " + dr.getCategory());
	        }
	        ItemSpecification is = dr.getDeliverySpec().getItemSpecification();
	        switch (mode){
	            case 1:
	                is.setCustomerLabelType(CustomerLabelType.NO_LABEL);
	                is.setItemType(ItemType.USER_SUPPLIED);
	                break;
	            case 2:
	                is.setCustomerLabelType(CustomerLabelType.ADDRESS_ONLY);
	                is.setItemType(ItemType.USER_SUPPLIED);
	                break;
	            case 3:
	                is.setCustomerLabelType(CustomerLabelType.FULL_LABEL_292);
	                is.setItemType(ItemType.USER_SUPPLIED);
	                break;
	            case 4:
	                is.setCustomerLabelType(CustomerLabelType.NO_LABEL);
	                is.setItemType(ItemType.CPC_PREPAID);
	                break;
	            case 5:
	                is.setCustomerLabelType(CustomerLabelType.FULL_LABEL_292);
	                is.setItemType(ItemType.CPC_PREPAID);
	                break;
	 
	            // Any other mode, including 0, changes nothing and raises no error.
	            default:
	                break;	                
	        }        
	    }
	

}
