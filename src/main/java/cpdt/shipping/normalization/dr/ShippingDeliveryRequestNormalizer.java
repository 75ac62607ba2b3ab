package cpdt.shipping.normalization.dr;

import cpdt.domain.BusinessException;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.Message;
import cpdt.domain.common.ProductId;
import cpdt.domain.customer.CustomerSource;
import cpdt.domain.dr.CustomsDetail;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliveryRequestStatus;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.HandlingPreferences;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.dr.Notification;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.dr.SettlementDetails;
import cpdt.domain.product.DistArticleDetailSource;
import cpdt.domain.product.PrepaidQualifier;
import cpdt.domain.product.ProductDetails;
import cpdt.domain.product.ProductDetailsSource;
import cpdt.domain.product.ProductDocumentDeclaration;
import cpdt.domain.product.ProductOption;
import cpdt.domain.product.RelatedOption;
import cpdt.domain.shipping.ShippingConst;
import cpdt.normalization.dr.DeliveryRequestNormalizer;
import cpdt.rule.util.ApplicationMessages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShippingDeliveryRequestNormalizer implements DeliveryRequestNormalizer {
	private final Logger logger = LoggerFactory.getLogger(ShippingDeliveryRequestNormalizer.class);
	
	private static final BigDecimal OVERSIZE_LIMIT = new BigDecimal(100);
	private static final int MODE_ONE_PARCEL_UNLABELLED = 1;
	private static final int MODE_TWO_PARCEL_ADDRESS_NO_BARCODE = 2;
	private static final int MODE_THREE_PARCEL_ADDRESS_BARCODE = 3;
	private static final int MODE_FOUR_PREPAID_NO_BARCODE = 4;
	private static final int MODE_FIVE_PREPAID_WITH_BARCODE = 5;
	private DistArticleDetailSource distArticleDetailSource;
	private ProductDetailsSource productDetailsSource;
	private CustomerSource customerSource;
	private boolean soForcedOnUSAPP = false;
	
	public boolean isSoForcedOnUSAPP() {
		return soForcedOnUSAPP;
	}

	public void setSoForcedOnUSAPP(boolean soForcedOnUSAPP) {
		this.soForcedOnUSAPP = soForcedOnUSAPP;
	}

	public void setDistArticleDetailSource(
			DistArticleDetailSource distArticleDetailSource) {
		this.distArticleDetailSource = distArticleDetailSource;
	}

	public void setProductDetailsSource(ProductDetailsSource productDetailsSource) {
		this.productDetailsSource = productDetailsSource;
	}
	
	public void setCustomerSource(CustomerSource customerSource) {
		this.customerSource = customerSource;
	}

	/**
	 * Get an integer code to identify the mode of
	 * a delivery request
	 */
	private int getDeliveryRequestMode(DeliveryRequest deliveryRequest) {
		ItemType itemType = null;
		CustomerLabelType labelType = null;
		if (deliveryRequest != null){
			ItemSpecification is = deliveryRequest.getDeliverySpec()
					.getItemSpecification();
			itemType = is.getItemType();
			labelType = is.getCustomerLabelType();
		}
		// A null request leaves both types null and falls through to the exception, as does any
		// unlisted pair such as CPC_PREPAID with ADDRESS_ONLY.
		if (itemType==ItemType.USER_SUPPLIED && labelType==CustomerLabelType.NO_LABEL){
			return MODE_ONE_PARCEL_UNLABELLED;
		}
		if (itemType==ItemType.USER_SUPPLIED && labelType==CustomerLabelType.ADDRESS_ONLY){
			return MODE_TWO_PARCEL_ADDRESS_NO_BARCODE;
		}
		if (itemType==ItemType.USER_SUPPLIED && labelType==CustomerLabelType.FULL_LABEL_292){
			return MODE_THREE_PARCEL_ADDRESS_BARCODE;
		}
		if (itemType==ItemType.CPC_PREPAID && labelType==CustomerLabelType.NO_LABEL){
			return MODE_FOUR_PREPAID_NO_BARCODE;
		}
		if (itemType==ItemType.CPC_PREPAID && labelType==CustomerLabelType.FULL_LABEL_292){
			return MODE_FIVE_PREPAID_WITH_BARCODE;
		}
		throw new IllegalArgumentException("No mode defined for the itemType '"+itemType+"' and labelType '"+labelType+"' combination");
	}
	
	private void normalizeTrackingNumber(DeliveryRequest deliveryRequest) {
		// tracking number should ONLY be sent in mode 3 and mode 5
		// it is also kept when the delivery request status is 'PRINTED' or 'UNRECONCILABLE'
		// if it is set in a different combination of circumstances, clear it.
		int mode = getDeliveryRequestMode(deliveryRequest);
		// The item id is kept in modes 3 and 5 and for PRINTED or UNRECONCILABLE requests; in
		// every other case it is cleared.
		if ((mode!=MODE_THREE_PARCEL_ADDRESS_BARCODE)
				&& (mode!=MODE_FIVE_PREPAID_WITH_BARCODE)
				&& (!DeliveryRequestStatus.PRINTED.equals(deliveryRequest.getStatus()))
				&& (!DeliveryRequestStatus.UNRECONCILABLE.equals(deliveryRequest.getStatus()))
				){
			deliveryRequest.getDeliverySpec().getReference().setItemId(null);
		}
	}
	

	private void normalizeMailingAddressWithCanada(MailingAddress mailingAddress) {
		if(mailingAddress != null) {
			// Only a missing country defaults to Canada; a country that is already set is kept.
			if(mailingAddress.getCountry() == null) {
				mailingAddress.setCountry(CountryCode.CANADA);
			}
		}
	}
	
	private void normalizeReturnAddress(DeliveryRequest deliveryRequest){
		MailingAddress mailingAddress = deliveryRequest.getReturnAddress();
		normalizeMailingAddressWithCanada(mailingAddress);
	}

	private void normalizeWeight(DeliveryRequest deliveryRequest) {
		int mode = getDeliveryRequestMode(deliveryRequest);
		// Prepaid items (modes 4 and 5) have their weight cleared; user-supplied parcels keep
		// theirs.
		if (   (mode==MODE_FOUR_PREPAID_NO_BARCODE)
		    || (mode==MODE_FIVE_PREPAID_WITH_BARCODE)){
			// mode 4 and 5, weight goes null
			deliveryRequest.getDeliverySpec().getItemSpecification().getPhysicalCharacteristics().setWeight(null);
		}
	}
	
	/**
	 * Insert dots into undotted hscodes of valid length
	 * 
	 * @param deliveryRequest
	 */
	private void normalizeHscode(DeliveryRequest deliveryRequest) {
		if(deliveryRequest!=null){
			CustomsSummary customsSummary = deliveryRequest.getDeliverySpec().getItemSpecification().getCustomsSummary();
			if(customsSummary != null) {
				List<CustomsDetail> customsDetailList = customsSummary.getCustomsDetailList();
				for(CustomsDetail customsDetail: customsDetailList) {
					String hsTarifCode = convertToValidTariffCode(customsDetail.getSpecification().getHsTarifCode());
					customsDetail.getSpecification().setHsTarifCode(hsTarifCode);
				}
			}
		}		
	}
	
	@Override
	public boolean canNormalize(DeliveryRequest dr) {
		return ShippingConst.SHIPPING_PRODUCT_CATEGORIES.contains(dr.getCategory());
	}
	
	@Override
	public void normalize(DeliveryRequest deliveryRequest) {
		// Throws NullPointerException if the category is null; canNormalize is expected to have
		// accepted the request first.
		boolean oneStepShipping = deliveryRequest.getCategory().equals(ShippingConst.ONE_STEP_SHIPPING_CATEGORY);
		DeliverySpecification ds = deliveryRequest.getDeliverySpec();
		ItemSpecification is = ds.getItemSpecification();
		
		if (oneStepShipping) {
			
			deliveryRequest.setContinuousInboundFreight(false);

			is.setQuantity(1); // one step shipping, only one quantity
			
			SettlementDetails settlementDetails = deliveryRequest.getSettlementDetails();
			// An SMB payer on one-step shipping is limited to modes 1 and 2; any other mode is
			// rewritten to mode 1 and the SKU, prepaid qualifier and product id are cleared, so
			// the prepaid and product lookups below are skipped for it.
			if(settlementDetails.getPaidByCustomer() != null && customerSource.isSMBCustomer(settlementDetails.getPaidByCustomer())) {
				int mode = getDeliveryRequestMode(deliveryRequest);
				if( (mode != MODE_ONE_PARCEL_UNLABELLED) &&
				    (mode != MODE_TWO_PARCEL_ADDRESS_NO_BARCODE)) {
					
					// other modes are reset to an unlabelled user supplied parcel
					is.setItemType(ItemType.USER_SUPPLIED);
					is.setCustomerLabelType(CustomerLabelType.NO_LABEL);
					ds.setSku(null); //clear up SKU
					ds.setPrepaidQualifier(null);
					ds.setProductId(null);
				}
			}			
		}
		
		// DOM.LIB: the return spec uses DOM.LIB as well
		DeliverySpecification returnSpec = deliveryRequest.getReturnSpec();
		// The return spec follows a DOM.LIB outbound product; other products leave the return
		// product as sent.
		if(returnSpec != null && ProductId.getInstance("DOM.LIB").equals(ds.getProductId())){
			returnSpec.setProductId(ProductId.getInstance("DOM.LIB"));
		}
		
		MailingAddress address = null;
		if (ds.getDestination()!=null) {
			address = ds.getDestination().getRecipient();
		}		

		// Prepaid product check and populate prepaid qualifier
		ProductDetails prodDetails = null;
		// The prepaid lookup runs only for a CPC_PREPAID item with a non-empty SKU and a known
		// recipient; when it runs, prodDetails is set and the product lookup below is skipped.
		if (address!=null && ds.getSku()!=null && ds.getSku().length()>0 && ItemType.CPC_PREPAID.equals(is.getItemType())) {	  
			CountryCode countryCode = address.getCountry();
			PrepaidQualifier prepaidQualifier = distArticleDetailSource.getDistArticleDetail(ds.getSku()).getPrepaidQualifier();
			if (prepaidQualifier.getCustomerLabelType() == null) {
 			   ds.addMessage(new Message(ApplicationMessages.M7032.getMessageId(), ""));			   			
			}
		    prodDetails = productDetailsSource.getProductDetails(prepaidQualifier.getId(), countryCode);
		    if (prodDetails.getItemType()==null || prodDetails.getItemType().equals(ItemType.USER_SUPPLIED)) {
		       // For cpc prepaid distribution article, only cpc prepaid product type is allowed.
		       ds.addMessage(new Message(ApplicationMessages.M7032.getMessageId(), ""));
		    }		
		    CustomerLabelType clt = is.getCustomerLabelType();
		    
			if (clt.equals(CustomerLabelType.NO_LABEL) &&
				CustomerLabelType.FULL_LABEL_292.equals(prepaidQualifier.getCustomerLabelType())) {
			    ds.addMessage(new Message(ApplicationMessages.M7033.getMessageId(), ""));
			}
			if (clt.equals(CustomerLabelType.FULL_LABEL_292) &&
				CustomerLabelType.NO_LABEL.equals(prepaidQualifier.getCustomerLabelType())) {
			    ds.addMessage(new Message(ApplicationMessages.M7034.getMessageId(), ""));
			}				    		
			ds.setPrepaidQualifier(prepaidQualifier);
		}
		
		// Product check and normalize
		if (prodDetails==null && ds.getProductId()!=null && address!=null) {
		    // Only PSIDInv and DestinationCountryCodeInv are rethrown; any other BusinessException
		    // is swallowed and prodDetails stays null, which skips the product-based option,
		    // coverage cap and oversize steps.
		    try {
		       prodDetails = this.productDetailsSource.getProductDetails(ds.getProductId(), address.getCountry());
		    } catch (BusinessException be) {
		       if ("PSIDInv".equals(be.getMessage()) || "DestinationCountryCodeInv".equals(be.getMessage())) {
		       	  logger.info(be.getMessage());
		       	  throw be;
		       }
		    }
		}



		// These steps run after the SMB reset above, so the mode they compute reflects the
		// rewritten item and label types.
		this.normalizeTrackingNumber(deliveryRequest); // if mode is not 3 and mode not 5 the set the tracking number to null
		
		this.normalizeWeight(deliveryRequest);
		
		// undotted hscodes get dots inserted
		this.normalizeHscode(deliveryRequest);
		
		// Optional services check and normalize
		this.normalizeOption(ds, prodDetails);
		this.normalizeReturnOptions(deliveryRequest);
		
		// Dimension check and normalize
		this.normalizeDimensions(ds, prodDetails);

		// normalize shipping label request
		CustomerLabelType clt = is.getCustomerLabelType();
		HandlingPreferences hp = deliveryRequest.getHandlingPreferences();
		// A shipping label is requested for every label type except FULL_LABEL_292, where the
		// customer already supplies the full label.
		hp.setShippingLabelRequested(true);
		if (CustomerLabelType.FULL_LABEL_292.equals(clt)){
			hp.setShippingLabelRequested(false);
		}
		
		// Clear return spec when no return label is requested
		if(!hp.isReturnLabelRequested()){
			deliveryRequest.setReturnSpec(null);
		}
		
		normalizeReturnAddress(deliveryRequest);
	}



	private void normalizeDimensions(DeliverySpecification ds,
			ProductDetails productDetails) {
		if (productDetails != null){
			PhysicalCharacteristics physicalCharacteristics = ds.getItemSpecification().getPhysicalCharacteristics();
			
			BigDecimal length = physicalCharacteristics.getLength();
			BigDecimal width = physicalCharacteristics.getWidth();
			BigDecimal height = physicalCharacteristics.getHeight();
			
               boolean serviceAllows = false;
               
               for (ProductOption option : productDetails.getItemOptions()) {
               	if(ShippingConst.OVERSIZED.equals(option.getOptionCode())){
               		serviceAllows = true;
               		break;
               	}
               }

               // When the product offers no oversized option, the flag is forced to false even if
               // the item is large.
               if(!serviceAllows){
            	   ds.getItemSpecification().getPhysicalCharacteristics().setOversized(false);
                   return;		
               }

               // If any dimension is missing, the oversized flag is left as the request sent it.
               if(length!=null && width!=null && height!=null){

             		BigDecimal maxDimension = BigDecimal.ZERO;
             		
             		if (length.compareTo(maxDimension)>0)
             			maxDimension = length;
             		if (width.compareTo(maxDimension)>0)
             			maxDimension = width;
             		if (height.compareTo(maxDimension)>0)
             			maxDimension = height;
             		
             		
             		// Only the largest dimension counts, and it must be strictly above 100; for
             		// 100 x 40 x 30 it is 100, so the item is not oversized.
             		boolean oversize = maxDimension.compareTo(OVERSIZE_LIMIT)>0;
             		
             		ds.getItemSpecification().getPhysicalCharacteristics().setOversized(oversize);
               }
		}	
	}



	/**
	 * - If normalized dr DestCC is USA and product id is a USA small packet product, the delivery confirmation
	 * is removed.
	 * - If normalized dr DestCC is not CA/USA and product id is an international small packet product, the delivery
	 * confirmation is removed.
	 * - Mandatory product options are added.
	 * - Signature option forced for USA.XP.PP products when enabled.
	 * 
	 * @param ds
	 * @param pd
	 */
	private void normalizeOption(DeliverySpecification ds, ProductDetails pd) {
		if(ds.getProductId() != null && ds.getDestination() != null &&
				ds.getDestination().getRecipient() != null &&
				ds.getDestination().getRecipient().getCountry() != null){
			CountryCode countryCode = ds.getDestination().getRecipient().getCountry();
			ProductId productId = ds.getProductId();
			
			if((CountryCode.USA.equals(countryCode) && ShippingConst.USA_SMALL_PACKET.contains(productId)) ||
					(!CountryCode.CANADA.equals(countryCode) && !CountryCode.USA.equals(countryCode)
							&& ShippingConst.INT_SMALL_PACKET.contains(productId))){
				// Delivery confirmation and the notification are reset for USA small-packet
				// products to the USA and for international small-packet products to any country
				// other than Canada or the USA.
				ds.getOptions().remove(new Option(ShippingConst.DELIVERY_CONFIRMATION));
				ds.setNotification(new Notification());
			}
			
			if(pd != null){
				List<ProductOption> prodOpts =  pd.getProductOptions();
				List<Option> newOpts = new ArrayList<Option>();
				for (ProductOption p : prodOpts) {
					// This option is currently not in the request. Add in the one from PRS
					Option option = ds.getOptionByCode(p.getOptionCode());
					// Missing mandatory options are collected in newOpts and added after the loop,
					// so the options list is not changed while its entries are being looked up.
					if (p.isMandatory() && option == null){
						newOpts.add(new Option(p.getOptionCode()));
					}

					// if the current option is in the request and the value is within a particular range and the related is mandatory then
					// declare it
					if (option != null){
						List<RelatedOption> relatedOptions = p.getRelatedOptions();
						BigDecimal amount = option.getAmount();
						if (relatedOptions != null && !relatedOptions.isEmpty() && amount != null){
							for (RelatedOption relatedOption : relatedOptions) {
								// A related option is added only when the parent amount is greater
								// than or equal to its parentValue, the operator is GE in any
								// case, and the related option is mandatory; other operators are
								// ignored.
								if ("GE".equalsIgnoreCase(relatedOption.getOperator()) &&
									amount.compareTo(relatedOption.getParentValue()) >= 0 &&
									relatedOption.isMandatory()){
									newOpts.add(new Option(relatedOption.getOptionCode()));
								}
							}
						}
					}
				}
				
				ds.getOptions().addAll(newOpts);
				
				if(pd.getDocumentDeclaration() == ProductDocumentDeclaration.DOCONLY){
					ds.getItemSpecification().getPhysicalCharacteristics().setDocument(true);
				}
			}
			
			// signature option forced for USA.XP.PP products when enabled
			if(isSoForcedOnUSAPP()){				
				// The prefix is matched against the product id's string form.
				if(productId.toString().startsWith("USA.XP.PP")){
					 ds.getOptions().add(new Option(ShippingConst.SIGNATURE_REQUIRED));
				 }
			}				
		}
		
		//Remove D2PO Info if option not selected initially
		if (!ds.isOptionSelected(ShippingConst.DELIVER_TO_POST_OFFICE)) {
			Destination dest = ds.getDestination();
			if (dest != null) {
				dest.setDeliverToPostOfficeId(null);
				dest.setDeliverToPostOfficeAddress(null);
			}
		}
		
		ItemSpecification is = ds.getItemSpecification();
		
		// useMaxCoverage
		if(is.getCustomsSummary() != null
				&& is.getCustomsSummary().getUseMaxCoverage() != null
				&& is.getCustomsSummary().getUseMaxCoverage().equals(Boolean.TRUE)){
			Option covOption = ds.getOptionByCode(ShippingConst.COV);
			if(covOption == null){
				// Coverage uses the total declared value, capped at the product's maximum coverage
				// when one is given; for example, a declared value of 1500 with a cap of 1000
				// gives coverage of 1000. The same rule applies whether the coverage option is new
				// or already present.
				BigDecimal covValue = is.getCustomsSummary().getTotalDeclaredValue();
				
				// Check the value against the maxcoverage if exists
				if (pd != null){
					BigDecimal covLimit = pd.getLimitations().getMaxCoverage();
					if (covLimit!=null && covValue.compareTo(covLimit)>0){
						covValue = covLimit;
					}
				}
				
				covOption = new Option(ShippingConst.COV, covValue);
				ds.getOptions().add(covOption);
			}
			else{
				BigDecimal covValue = is.getCustomsSummary().getTotalDeclaredValue();
				
				// Check the value against the maxcoverage if exists
				if (pd != null){
					BigDecimal covLimit = pd.getLimitations().getMaxCoverage();
					if (covLimit!=null && covValue.compareTo(covLimit)>0){
						covValue = covLimit;
					}
				}				
								
				covOption.setAmount(covValue);
			}
		}
	}

	/**
	 * Normalize the return spec acccording to return product
	 * 
	 * @param dr
	 */
	private void normalizeReturnOptions(DeliveryRequest dr) {
		DeliverySpecification rs = dr.getReturnSpec();
		if(rs != null){
			ProductId productId = dr.getReturnProductId();
			// Every return product except library books gets signature required.
			if(!ShippingConst.DOM_LIBRARY_BOOKS.contains(productId)){
				rs.getOptions().add(new Option(ShippingConst.SIGNATURE_REQUIRED));
			}
		}
	}
	
	/**
	 * Convert No Dots to Valid 6,8,10 digits length hs_tariff_code
	 * @param tariffCode
	 */
	private String convertToValidTariffCode(String tariffCode){
		
		// Blank codes, codes that already contain a dot, and lengths other than 6, 8 or 10 are
		// returned unchanged, so calling this again on its own output changes nothing.
		if( StringUtils.isBlank(tariffCode) ||
				tariffCode.contains(".") || //if have dot them return as it is
				!(tariffCode.length() == 6 || tariffCode.length() == 8 || tariffCode.length() == 10 )
		  )						
			return tariffCode;
									
		//now surely it contains NO DOTs				
		StringBuilder newTariffCode = new StringBuilder();
		// Dots go before indexes 4, 6 and 8, so "0101210000" becomes "0101.21.00.00" and "010121"
		// becomes "0101.21"; a 6-digit code gets one dot, 8 digits two, 10 digits three.
		for(int i = 0; i < tariffCode.length(); i++){
							
			if(i == 4 || i == 6 || i == 8)
				newTariffCode.append(".");
								
			newTariffCode.append(tariffCode.charAt(i));
			
		}// for
						
		return newTariffCode.toString();
	}//end - convertToValidTariffCode			
}
