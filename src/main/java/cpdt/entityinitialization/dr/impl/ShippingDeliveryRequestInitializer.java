/*
 * Fills in a shipping-category delivery request from a user's preference set. applyPreferences
 * checks that the caller has already set the category, the mailed-by and mobo customers, the item
 * type and the label type. It then creates any missing nested parts of the request and copies
 * preference defaults into them: sender, payment, contract, product and options, return label,
 * customs, notifications, references, physical size and outlet. At the end it calls
 * applyOutputPreferences, which reads the return-label flag and return spec that applyPreferences
 * has just written. The customer and container sources are injected through setters and are used
 * only on the paid-by fallback and container lookup paths.
 */
package cpdt.entityinitialization.dr.impl;

import cpdt.domain.common.Container;
import cpdt.domain.common.ContainerId;
import cpdt.domain.common.ContainerSource;
import cpdt.domain.common.ContractId;
import cpdt.domain.common.CostCentreId;
import cpdt.domain.common.CountryCode;
import cpdt.domain.common.CustomerId;
import cpdt.domain.common.CustomerLabelType;
import cpdt.domain.common.ItemType;
import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.NotificationEmail;
import cpdt.domain.common.OutletId;
import cpdt.domain.common.Payment;
import cpdt.domain.common.PaymentMethodId;
import cpdt.domain.common.ProductCategory;
import cpdt.domain.common.ProductId;
import cpdt.domain.customer.Customer;
import cpdt.domain.customer.CustomerSource;
import cpdt.domain.dr.CustomsSummary;
import cpdt.domain.dr.DeliveryRequest;
import cpdt.domain.dr.DeliverySpecReference;
import cpdt.domain.dr.DeliverySpecification;
import cpdt.domain.dr.Destination;
import cpdt.domain.dr.HandlingPreferences;
import cpdt.domain.dr.InductionSpecification;
import cpdt.domain.dr.ItemSpecification;
import cpdt.domain.dr.Notification;
import cpdt.domain.dr.Option;
import cpdt.domain.dr.PhysicalCharacteristics;
import cpdt.domain.dr.SettlementDetails;
import cpdt.domain.preference.AddressIdentifier;
import cpdt.domain.preference.GeneralMoboPreference;
import cpdt.domain.preference.GeneralPreference;
import cpdt.domain.preference.PreferenceSet;
import cpdt.domain.preference.distribution.AddlInfoDefaults;
import cpdt.domain.preference.distribution.BillingInfoDefaults;
import cpdt.domain.preference.distribution.ParcelInfoDefaults;
import cpdt.domain.preference.distribution.ValidationDefaults;
import cpdt.domain.preference.shipping.CustomsValuesDefaults;
import cpdt.domain.preference.shipping.ReturnLabelDefaults;
import cpdt.domain.preference.shipping.ServicesAndOptionsDefaults;
import cpdt.domain.preference.shipping.ShippingLabelDefaults;
import cpdt.domain.shipping.ShippingConst;
import cpdt.domain.shipping.preference.ShippingPreference;
import cpdt.domain.util.ContractIdSorter;
import cpdt.entityinitialization.dr.DeliveryRequestInitializer;
import cpdt.entityinitialization.dr.DeliveryRequestInitializerRegistry;
import cpdt.rule.util.MailingAddressUtil;
import cpdt.rule.util.UnitsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 *         Computes the contents of certain fields in a delivery request based on
 *         other data in the request.
 *         Applies preferences to the given deliveryRequest.
 */

public class ShippingDeliveryRequestInitializer implements DeliveryRequestInitializer {

    /**
     * Used only when the billing preferences name no paid-by customer; it must be set before
     * applyPreferences reaches that path.
     */
    private CustomerSource customerSource;
    /**
     * Used to look up the preferred container's dimensions; any exception from the lookup or the
     * unit conversion is swallowed below.
     */
    private ContainerSource containerSource;
    
    /**
     * A billing contract number equal to this string is not copied into the settlement details.
     */
    private static final String SUSPENDED_SAP_STATE_CONTRACT_ID = "0000000000";
    /**
     * Orders contract ids for getFirstContract, which returns the first id after sorting with it.
     */
    private static final Comparator<ContractId> CONTRACT_COMPARATOR = new ContractIdSorter();

    
    /**
     * @param customerSource the source used to look up customers
     */
    public void setCustomerSource(CustomerSource customerSource) {
        this.customerSource = customerSource;
    }
    /**
     * @param containerSource the source used to look up containers
     */
    public void setContainerSource(ContainerSource containerSource) {
    	this.containerSource = containerSource;
    }
    
    /**
     * Applies preferences to the given delivery request.
     * @param dr -- The delivery request to initialize
     * @param preferences -- The preferences
     */
    public void applyPreferences(DeliveryRequest dr, PreferenceSet preferences) {
        // The preference set must hold a ShippingPreference under the shipping category; any other
        // type fails the cast with ClassCastException.
        ShippingPreference prefs = (ShippingPreference)preferences.getPreference(ShippingConst.PREFERENCE_CATEGORY);
        GeneralPreference generalPreferences = preferences.getGeneralPreference();
        GeneralMoboPreference generalMoboPreferences = preferences.getGeneralMoboPreference();
        BillingInfoDefaults billingInfo = prefs.getBillingInfo();
        ReturnLabelDefaults returnLabelDefaults = prefs.getReturnLabel();
        CustomsValuesDefaults customsDefaults = prefs.getCustomsValues();
        AddlInfoDefaults addlInfo = prefs.getAdditionalInfo();
        ParcelInfoDefaults parcelInfo = prefs.getParcelInfo();
        ValidationDefaults validationDefaults = prefs.getValidations();
        ServicesAndOptionsDefaults servicesAndOptionsDefaults = prefs.getServicesAndOptions();
        
        ProductCategory productCategory = dr.getCategory();
        
        // Reset to false again before the return-label step; its final value is what gets written
        // to the handling preferences.
        boolean wantReturnLabel = false;
        MailingAddress senderAddr = null;
        MailingAddress returnToAddr = null;
        CustomerId mailedByCustomerID = null;
        CustomerId moboCustomerID = null;
        
        // When settlement details are null, both customer ids stay null and the check below
        // throws, so every later step can use settlementDetails without a null test.
        SettlementDetails settlementDetails = dr.getSettlementDetails();
        if (settlementDetails != null) {
            mailedByCustomerID = settlementDetails.getMailedByCustomer();
            moboCustomerID = settlementDetails.getMailedOnBehalfOfCustomer();
        }
        
        // The category check runs after the settlement details are read but before anything in the
        // request is modified.
        if (!ShippingConst.CATEGORY.equals(productCategory)) {
            throw new IllegalArgumentException("DR for category " + productCategory +
                                               " passed to wrong initializer");
        }
        if (mailedByCustomerID == null || moboCustomerID == null) {
            throw new IllegalArgumentException("Delivery request must already have the mailed-by" +
                                                   " customer and mobo customer set");
        }
        
        assert settlementDetails != null;
        // Missing nested objects are created and attached to the request, so later steps can write
        // into them without null checks and the new objects persist on dr.
        DeliverySpecification deliverySpec = dr.getDeliverySpec();
        if (deliverySpec == null) {
            deliverySpec = new DeliverySpecification();
            dr.setDeliverySpec(deliverySpec);
        }
        Destination destination = deliverySpec.getDestination();
        if (destination == null) {
            // A recipient is still checked below, because an existing destination may have been
            // supplied without one.
            destination = new Destination(new MailingAddress());
            deliverySpec.setDestination(destination);
        }
        MailingAddress destinationAddress = destination.getRecipient();
        if (destinationAddress == null) {
            destinationAddress = new MailingAddress();
            destination.setRecipient(destinationAddress);
        }
        HandlingPreferences handlingPreferences = dr.getHandlingPreferences();
        if (handlingPreferences == null) {
            handlingPreferences = new HandlingPreferences();
            dr.setHandlingPreferences(handlingPreferences);
        }
        ItemSpecification itemSpec = deliverySpec.getItemSpecification();
        if (itemSpec == null) {
            itemSpec = new ItemSpecification();
            deliverySpec.setItemSpecification(itemSpec);
        }
        ItemType itemType = itemSpec.getItemType();
        CustomerLabelType labelType = itemSpec.getCustomerLabelType();
        
        // Both values are required inputs; the label type is only checked here and is not
        // otherwise used in this method.
        if (itemType == null || labelType == null) {
            throw new IllegalArgumentException("Delivery request must already have the itemType" +
                                               " and customerLabelType set");
        }
        
        /*
         * Fill in "from" address
         */
        senderAddr = null;
        // With the Site identifier, the site address is used only if MailingAddressUtil accepts
        // it; otherwise senderAddr stays null and any existing sender is left unchanged. Any other
        // identifier takes the mobo customer's address without that test.
        if (AddressIdentifier.Site.equals(prefs.getShippingLabel().getAddressIdentifier())) {
            MailingAddress siteAddress = generalPreferences.getSiteAddress().getSiteContactInfo().
                                            getMailingAddress();
            if (MailingAddressUtil.isUsableAsFromAddress(siteAddress)) {
                senderAddr = siteAddress;
            }
        }
        else {
            senderAddr = generalMoboPreferences.getCustomerAddress().getCustomerContactInfo().
                                        getMailingAddress();
        }
        if (senderAddr != null) {
            // Stores the result of MailingAddress.copy rather than the preference's own address
            // instance.
            deliverySpec.setSender(MailingAddress.copy(senderAddr));
        }
        
        /*
         * Compute default product ID, option(s) and non-delivery instructions, for this
         * destination country.
         */
        CountryCode sendToCountry = destinationAddress.getCountry();
        // Writing the default back means the country tests later in this method, and those in
        // applyOutputPreferences, all see Canada.
        if (sendToCountry == null) {
            sendToCountry = CountryCode.CANADA;
            // TODO make sure the below line make sense, or haven't side-effects in ui
            destinationAddress.setCountry(sendToCountry);
        }
        
        /*
         * Record the preferred method of payment/meter (for CPP) and CustomerID of the
         * person who will pay. If none was chosen in the preference, default to the one for
         * the mobo customer.
         */
        PaymentMethodId mop = billingInfo.getMethodOfPayment();
        // A preferred payment method replaces the existing payment but carries over its meter
        // info. With no preferred method, the existing payment is left as it is.
        if (mop != null) {
            Payment payment = new Payment(mop);
            Payment oldPayment = settlementDetails.getPayment();
            if (oldPayment != null) {
                payment.setMeterInfo(oldPayment.getMeterInfo());
            }
            settlementDetails.setPayment(payment);
        }
        // When no paid-by customer is preferred, the first element of the mobo customer's payer id
        // set is used. The 128 check guarantees moboCustomerID is non-null here. Which id counts
        // as first follows the set's iteration order, and an empty set throws
        // ArrayIndexOutOfBoundsException.
        CustomerId paidByID = billingInfo.getPaidByCustomerNumber();
        if (paidByID == null) {
            CustomerId customerId = (moboCustomerID == null) ? mailedByCustomerID : moboCustomerID; 
    		Customer customer = customerSource.getCustomer(customerId);
            paidByID = (CustomerId)(customer.getPayerCustomerIds().toArray()[0]);
        }
        settlementDetails.setPaidByCustomer(paidByID);
        
        /*
         * Apply the contract number (if any) to the settlement details, unless this is
         * a Suspended SAP/SAR contract
         */
        ContractId contractID = billingInfo.getContractNumber();
        // A null contract number, or one equal to the suspended value, leaves any contract already
        // on the settlement details unchanged.
        if (contractID != null && !contractID.getContractId().equals(SUSPENDED_SAP_STATE_CONTRACT_ID)) {
            settlementDetails.setContractId(contractID);
        }
        
        /*
         * CPC prepaid items get no product, options or non-delivery instructions.
         */
        if (itemType != ItemType.CPC_PREPAID) {
            ProductId productID = null;
            Set<Option> options = null;
            NonDelivInstructionsCode nonDelivery = null;
            
            // The destination country picks one of three default groups: Canada uses the domestic
            // defaults, USA uses the USA defaults, and any other country, for example France, uses
            // the international defaults.
            if (CountryCode.CANADA.equals(sendToCountry)) {
                productID = servicesAndOptionsDefaults.getDomesticProductId();
                options = servicesAndOptionsDefaults.getDomesticOptions();
                nonDelivery = servicesAndOptionsDefaults.getDomesticNonDeliveryInstructions();
            }
            else if (CountryCode.USA.equals(sendToCountry)) {
                productID = servicesAndOptionsDefaults.getUsaProductId();
                options = servicesAndOptionsDefaults.getUsaOptions();
                nonDelivery = servicesAndOptionsDefaults.getUsaNonDeliveryInstructions();
            }
            else if (sendToCountry != null) {
                productID = servicesAndOptionsDefaults.getInternationalProductId();
                options = servicesAndOptionsDefaults.getInternationalOptions();
                nonDelivery = servicesAndOptionsDefaults.getInternationalNonDeliveryInstructions();
            }
            // Only a preferred product id triggers the update. Without one, the existing product,
            // options and non-delivery instructions stay untouched. With one, the options are
            // fully replaced (by an empty set when the preferred options are null), and the
            // non-delivery instructions are overwritten, even with null.
            if (productID != null) {
                deliverySpec.setProductId(productID);
                
                /*
                 * Replace the options with copies of the preferred ones.
                 */
                Set<Option> newOptions = new HashSet<Option>();
                if (options != null) {
                    for (Option prefOption : options) {
                        newOptions.add(prefOption.copy());
                    }
                }
                deliverySpec.setOptions(newOptions);
                deliverySpec.setNonDelivInstructions(nonDelivery);
            }            
        }
        
        /*
         * Set up a return label if necessary.
         */
        wantReturnLabel = false;
        // A return label requires both the print flag and a Canadian destination. In every other
        // case the flag stays false, and writing it later clears any earlier request.
        if (returnLabelDefaults.isPrintReturnLabel() && CountryCode.CANADA.equals(sendToCountry)) {
            wantReturnLabel = true;

            DeliverySpecification returnSpec = dr.getReturnSpec();
            if (returnSpec == null) {
                returnSpec = new DeliverySpecification();
                dr.setReturnSpec(returnSpec);
            }

            Destination returnDestination = returnSpec.getDestination();
            if (returnDestination == null) {
                returnDestination = new Destination(new MailingAddress());
                returnSpec.setDestination(returnDestination);
            }
            
            // An existing return-label sender is kept; only a missing one is replaced by a copy of
            // the sender address chosen above.
            MailingAddress returnLabelSender = returnSpec.getSender();
            if (returnLabelSender == null) {
                returnSpec.setSender(MailingAddress.copy(senderAddr));
            }
            
            /*
             * Now, compute the return-to address. Two possibilities: Either it's the From address,
             * or something in the preference. Condition on whether we're getting our address from
             * the preference, or from the item spec "from" address (our from address). No return
             * label can go to an international address.
             */
            boolean useFromAddress = AddressIdentifier.UseFromAddress.equals(returnLabelDefaults.getAddressIdentifier());
            // Takes the delivery spec's current sender, which is either the address just set or
            // one that was already on the request when no sender was chosen.
            if (useFromAddress) {
                returnToAddr = deliverySpec.getSender();
            }
            else {
                returnToAddr = returnLabelDefaults.getReturnAddress();
            }
            // When no return-to address is found, the recipient keeps its previous value. A
            // destination created just above already holds an empty MailingAddress, so the
            // recipient check in applyOutputPreferences still passes.
            if (returnToAddr != null) {
                // set non-null value
                returnDestination.setRecipient(MailingAddress.copy(returnToAddr));
            }
        }
        // applyOutputPreferences reads this flag to decide whether to fill in the return spec's
        // product and notification.
        handlingPreferences.setReturnLabelRequested(wantReturnLabel);
        
        /* 
         * Customs information
         */
        boolean filledCustomsInfo = !StringUtils.isBlank(customsDefaults.getAdditionalInfo()) ||
                                          !StringUtils.isBlank(customsDefaults.getCurrency()) ||
                                          !StringUtils.isBlank(customsDefaults.getExportReason()) ||
                                          customsDefaults.getCadConversionRate() != null ||
                                          customsDefaults.isUseMaxCoverage();
        // The summary is created only when at least one tested default is present. The
        // other-export-reason text is not part of that test, so when it is the only value set,
        // nothing is written.
        if (filledCustomsInfo) {
            CustomsSummary customsSummary = itemSpec.getCustomsSummary();
            if (customsSummary == null) {
                customsSummary = new CustomsSummary();
                itemSpec.setCustomsSummary(customsSummary);
            }
            if (!StringUtils.isBlank(customsDefaults.getAdditionalInfo())) {
                customsSummary.setAdditionalInformation(customsDefaults.getAdditionalInfo());
            }
            if (!StringUtils.isBlank(customsDefaults.getCurrency())) {
                customsSummary.setCurrency(customsDefaults.getCurrency());
            }
            // The free-text reason and the reason code are copied independently; either one, both,
            // or neither may end up set.
            if (!StringUtils.isBlank(customsDefaults.getOtherExportReason())) {
                customsSummary.setReasonForExport(customsDefaults.getOtherExportReason());
            }
            if (customsDefaults.getExportReason() != null) {
                customsSummary.setReasonForExportCode(customsDefaults.getExportReason());
            }
            if (customsDefaults.getCadConversionRate() != null) {
                customsSummary.setCadConversionRate(customsDefaults.getCadConversionRate());
            }
            // Whenever the block runs, the max-coverage flag is always overwritten, including with
            // false.
            customsSummary.setUseMaxCoverage(customsDefaults.isUseMaxCoverage());
        }
        
        boolean cif;
        
        // the default CIF preference only applies to Canadian destinations
        if (CountryCode.CANADA.equals(sendToCountry)) {
        	// CIF is recomputed on every call, so a non-Canadian destination always resets the
        	// flag to false.
        	cif = generalPreferences.getBillingInfo().isDefaultCIFSelected();
        }
        else {
        	cif = false;
        }
        dr.setContinuousInboundFreight(cif);
                
        /*
         * Misc settings
         */
        handlingPreferences.setAdditionalAddressRequired(validationDefaults.isAdditionalAddressRequired());
        // The validation and COD flags are copied unconditionally and overwrite whatever the
        // request held.
        handlingPreferences.setCostCenterRequired(validationDefaults.isCostCenterRequired());
        handlingPreferences.setOrderIdRef1Required(validationDefaults.isOrderIdRef1Required());
        handlingPreferences.setIncludeShippingCost(servicesAndOptionsDefaults.isIncludeShippingCostsInCODAmount());

        /*
         * Notifications on delivery updates. Note some special handling for the NotificationEmail
         * structures (fill in defaults if no overrides).
         */
        Notification reqDelUpdatesPrefs = prefs.getRequestDelUpdates();
        // Builds a fresh Notification. Each field comes from the preference when present and
        // otherwise from the old notification. The new object then replaces the old one.
        if (reqDelUpdatesPrefs != null) {
            Notification old = deliverySpec.getNotification();
            Notification notification = new Notification();
            if (!StringUtils.isBlank(reqDelUpdatesPrefs.getEmailTxt())) {
                notification.setEmailTxt(reqDelUpdatesPrefs.getEmailTxt());
            }
            else if (old != null) {
                notification.setEmailTxt(old.getEmailTxt());
            }
            // The subject is tested for null rather than blank, so an empty preferred subject
            // still overrides the old subject, whereas blank email text falls back to the old
            // text.
            if (reqDelUpdatesPrefs.getEmailSubject() != null) {
                notification.setEmailSubject(reqDelUpdatesPrefs.getEmailSubject());
            }
            else if (old != null) {
                notification.setEmailSubject(old.getEmailSubject());
            }
            // mergeNotifications writes into the email objects returned by the new Notification
            // and dereferences the preference's email object. All four preference email slots must
            // therefore be non-null.
            mergeNotifications(notification.getClientNotifEmail(),
                                      reqDelUpdatesPrefs.getClientNotifEmail(),
                                      (old == null ? null : old.getClientNotifEmail()));
            mergeNotifications(notification.getClientNotifEmail2(),
                                      reqDelUpdatesPrefs.getClientNotifEmail2(),
                                      (old == null ? null : old.getClientNotifEmail2()));
            mergeNotifications(notification.getMailedByNotifEmail(),
                                      reqDelUpdatesPrefs.getMailedByNotifEmail(),
                                      (old == null ? null : old.getMailedByNotifEmail()));
            mergeNotifications(notification.getMoboNotifEmail(),
                                      reqDelUpdatesPrefs.getMoboNotifEmail(),
                                      (old == null ? null : old.getMoboNotifEmail()));
            deliverySpec.setNotification(notification);
        }    
        
        /*
         * Additional information. We create a Reference if there are any values to put into
         * it, and actually add it to the spec, or if it already exists.
         */
        if (!StringUtils.isBlank(addlInfo.getItemReference2()) || addlInfo.getCostCenterId() !=  null) {
            // The reference is created only when there is a value to write. Fields that are not
            // overwritten keep their existing values.
            DeliverySpecReference reference = deliverySpec.getReference();
            if (reference == null) {
                reference = new DeliverySpecReference();
                deliverySpec.setReference(reference);
            }
            if (!StringUtils.isBlank(addlInfo.getItemReference2())) {
                reference.setCustomerRef2(addlInfo.getItemReference2());
            }
            CostCentreId costCenter = addlInfo.getCostCenterId();
            if (costCenter != null) {
                reference.setCostCentre(costCenter);
            }
        }
        
        /*
         * Physical characteristics. Do not add if ItemType is CPC prepaid.
         */
        if (itemType != ItemType.CPC_PREPAID) {
            // Placeholder characteristics with all four constructor values null are created so the
            // parcel flags below always have a target.
            PhysicalCharacteristics physChars = itemSpec.getPhysicalCharacteristics();
            if (physChars == null) {
                physChars = new PhysicalCharacteristics(null, null, null, null);
                itemSpec.setPhysicalCharacteristics(physChars);
            }
            
            
            // Dimensions are set only after all four values are computed. A failed lookup or
            // conversion therefore leaves length, width, height and weight untouched instead of
            // partly updated.
            ContainerId containerId = parcelInfo.getContainerId();
            if (containerId != null) {
            	try {
                	Container container = containerSource.getContainer(containerId);
                	BigDecimal length;
                	BigDecimal height;
                	BigDecimal width;
                	BigDecimal weight;
                	// A unit of "I", in either case, sends the sizes through UnitsUtil.inTocm with
                	// scale 1 and the weight through lbTog with scale 2. Any other unit keeps the
                	// sizes as stored and converts the weight with kgTog at scale 2. A null unit
                	// throws here and is caught below.
                	if ( container.getUnitOfMeasure().equalsIgnoreCase("I") ) {
                		length = UnitsUtil.inTocm(container.getLength(), 1);
                		height = UnitsUtil.inTocm(container.getHeight(), 1);
                		width = UnitsUtil.inTocm(container.getWidth(), 1);
                		weight = UnitsUtil.lbTog(container.getWeight(), 2);
                	} else {
                		length = container.getLength();
                		height = container.getHeight();
                		width = container.getWidth();
                		weight = UnitsUtil.kgTog(container.getWeight(), 2);
                	}
                	
                	physChars.setLength(length);
                	physChars.setWidth(width);
                	physChars.setHeight(height);
                	// A null converted weight keeps the previous weight rather than clearing it.
                	if (weight != null) {
                		physChars.setWeight(weight);
                	}
            	}catch (Exception e) {
    			}

            }
            // These parcel flags are copied even when the container lookup failed or no container
            // is preferred.
            physChars.setOversized(parcelInfo.isOversized());
            physChars.setMailingTube(parcelInfo.isMailingTube());
            physChars.setUnpackaged(parcelInfo.isUnpackaged());
        }
        
        // The outlet is always written, so a null preferred outlet clears any outlet already on
        // the induction spec.
        OutletId outletId = prefs.getBillingInfo().getOutlet();
        if (dr.getInductionSpec() == null) {
            dr.setInductionSpec(new InductionSpecification());
        }
        dr.getInductionSpec().setOutletId(outletId);
        
        /*
         * Deposit from Pickup
         */
        dr.getDeliverySpec().getDepositSpecification().setPickup(prefs.getBillingInfo().isPickup());
        
        // Must run last, because it depends on the return-label flag and return spec set above.
        applyOutputPreferences(dr, preferences);
    }
    
    /**
     * For each field, the preferred email wins when it is not blank; otherwise the original's
     * email is kept. The three event flags always come from the preference, so the original's
     * flags never survive. The prefs argument must be non-null.
     */
    private void mergeNotifications(NotificationEmail destination,
                        NotificationEmail prefs,
                        NotificationEmail original) {
        if (!StringUtils.isBlank(prefs.getEmail())) {
            destination.setEmail(prefs.getEmail());
        }
        else if (original != null) {
            destination.setEmail(original.getEmail());
        }
        destination.setOnDelivery(prefs.isOnDelivery());
        destination.setOnException(prefs.isOnException());
        destination.setOnShipment(prefs.isOnShipment());
    }
    
    /**
     * Applies the "output parameters" in preferences to the given delivery request.
     * @param dr -- The delivery request to initialize
     * @param preferences -- The preferences
     */
    public void applyOutputPreferences(DeliveryRequest dr, PreferenceSet preferences) {
        // Same cast as in applyPreferences; this method can also be called on its own, so it reads
        // the preferences again.
        ShippingPreference prefs = (ShippingPreference)preferences.getPreference(ShippingConst.PREFERENCE_CATEGORY);
        preferences.getGeneralPreference();
        ShippingLabelDefaults shippingLabelDefaults = prefs.getShippingLabel();
        ReturnLabelDefaults returnLabelDefaults = prefs.getReturnLabel();
        ProductCategory productCategory = dr.getCategory();
        CustomerId mailedByCustomerID = null;
        CustomerId moboCustomerID = null;
        
        /*
         * Shipping label preferences. Note: The price and insurance preferences only apply
         * to destinations outside Canada.
         */
        SettlementDetails settlementDetails = dr.getSettlementDetails();
        // There is no null guard here. When called from applyPreferences, the settlement details
        // are already known to be non-null.
        mailedByCustomerID = settlementDetails.getMailedByCustomer();
        moboCustomerID = settlementDetails.getMailedOnBehalfOfCustomer();
        
        if (!ShippingConst.CATEGORY.equals(productCategory)) {
            throw new IllegalArgumentException("DR for category " + productCategory +
                                               " passed to wrong initializer");
        }
        if (mailedByCustomerID == null || moboCustomerID == null) {
            throw new IllegalArgumentException("Delivery request must already have the mailed-by" +
                                               " customer and mobo customer set");
        }
        
        // Unlike applyPreferences, this method does not create the delivery spec or the handling
        // preferences, so a direct caller must supply both.
        DeliverySpecification deliverySpec = dr.getDeliverySpec();
        Destination destination = deliverySpec.getDestination();
        if (destination == null) {
            destination = new Destination(new MailingAddress());
            deliverySpec.setDestination(destination);
        }
        MailingAddress destinationAddress = destination.getRecipient();
        if (destinationAddress == null) {
            destinationAddress = new MailingAddress();
            destination.setRecipient(destinationAddress);
        }
        HandlingPreferences handlingPreferences = dr.getHandlingPreferences();
        CountryCode sendToCountry = destinationAddress.getCountry();
        boolean printInsuredValue = false;
        boolean printPostageRate = false;
        // The insured-value and postage-rate flags come from the label defaults only for
        // non-Canadian destinations; a null country also counts as non-Canadian. For a Canadian
        // destination both are written as false.
        if (!CountryCode.CANADA.equals(sendToCountry)){
            printInsuredValue = shippingLabelDefaults.isPrintInsuredValueOnlabel();
            printPostageRate = shippingLabelDefaults.isPrintPostageRateOnlabel();
        }
        handlingPreferences.setInsuredValueIncluded(printInsuredValue);
        handlingPreferences.setPostageRateIncluded(printPostageRate);
        // Both the label-instruction and packaging-instruction flags take the same
        // packaging-instructions preference.
        handlingPreferences.setLabelInstructionIncluded(shippingLabelDefaults.isPrintPackagingInstructionsOnlabel());
        handlingPreferences.setPackagingInstructionsIncluded(shippingLabelDefaults.isPrintPackagingInstructionsOnlabel());
        
        /*
         * Return label settings. If there's a return label, need a return spec, destination
         * and recipient address.
         */
        if (handlingPreferences.isReturnLabelRequested()) {
            // When reached through applyPreferences this always holds, because the flag is set
            // only for Canadian destinations.
            if (!CountryCode.CANADA.equals(sendToCountry)) {
                throw new IllegalArgumentException("Return label requested, but not in Canada");
            }
            
            // applyPreferences creates the return spec, destination and recipient whenever it sets
            // the flag, so these exceptions apply only to direct callers.
            DeliverySpecification returnSpec = dr.getReturnSpec();
            if (returnSpec == null || returnSpec.getDestination() == null ||
                    returnSpec.getDestination().getRecipient() == null) {
                throw new IllegalArgumentException("Return label requested, " +
                                                       "but no return spec or destination");
            }
            // The return service overwrites the return spec's product id, including with null.
            returnSpec.setProductId(returnLabelDefaults.getReturnService());
            Notification returnNotif = null;
            // A notification is built when either email is non-blank, and both client slots are
            // filled even if one email is blank. When both are blank, null is stored, which clears
            // any earlier return notification.
            if (!StringUtils.isBlank(returnLabelDefaults.getEmail1()) ||
                !StringUtils.isBlank(returnLabelDefaults.getEmail2())) {
                returnNotif = new Notification();
                returnNotif.setClientNotifEmail(new NotificationEmail(returnLabelDefaults.getEmail1(),
                                                                      true, false, false));
                returnNotif.setClientNotifEmail2(new NotificationEmail(returnLabelDefaults.getEmail2(),
                                                                      true, false, false));
            }
            returnSpec.setNotification(returnNotif);
        }
    }

    /**
     * Gets the product category that this initializer applies to.
     * @return The value
     */
    public ProductCategory getCategory() {
        // Both apply methods reject requests whose category differs from this value.
        return ShippingConst.CATEGORY;
    }
    
    /**
     * Given a registry, register this initializer for its product category.
     * @param registry -- The registry
     */
    public void setInitializerRegistry(DeliveryRequestInitializerRegistry registry) {
        // The registry is handed this initializer, which reports its category through getCategory.
        registry.register(this);
    }
    
	
	/**
	 * Utility method that returns the first contract id of the given set, after sorting
	 * the ids with the contract comparator.
	 * 
	 * @param contractIds
	 * @return the selected contractId, or null if the set is null or empty
	 */
	public ContractId getFirstContract(Set<ContractId> contractIds) {
		
		// Stays null when the set is null or empty.
		ContractId selectedContractId = null;
		
		if (contractIds != null && !contractIds.isEmpty()) {
			// Copies the ids into a list because a Set cannot be sorted; the caller's set is not
			// reordered.
			List<ContractId> list = new ArrayList<ContractId>(contractIds);
			Collections.sort(list, CONTRACT_COMPARATOR);			
			// Returns the lowest id under ContractIdSorter. For example, given three ids,
			// whichever one the comparator puts first is returned.
			selectedContractId = list.get(0);
		}
		return selectedContractId;
	}
}
