/*
 * Gathers everything about one delivery: the product, the sender, the destination, the item, the
 * chosen options, the notification, the references, the deposit details and the collected
 * messages. Most parts are plain fields that stay null until set. The option set, the reference,
 * the deposit specification and the message list start as empty objects, so callers can fill them
 * without checking for null. getOptionByCode looks options up by code, and isOptionSelected builds
 * on it.
 */
package cpdt.domain.dr;

import cpdt.domain.common.MailingAddress;
import cpdt.domain.common.Message;
import cpdt.domain.common.NonDelivInstructionsCode;
import cpdt.domain.common.OptionCode;
import cpdt.domain.common.ProductId;
import cpdt.domain.product.PrepaidQualifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What is sent and to whom, with the options chosen and the messages collected about it.
 */
public class DeliverySpecification {
    private ProductId productId;
    private String sku;
    private PrepaidQualifier prepaidQualifier;
    private Destination destination;
    private MailingAddress sender;
    private ItemSpecification itemSpecification;
    /**
     * Option equality and hash use only the code, so this set holds at most one option per code.
     * Adding a second option with a code already present leaves the first one, with its amount, in
     * place.
     */
    private Set<Option> options = new HashSet<>();
    private NonDelivInstructionsCode nonDelivInstructions;
    private Notification notification;
    private DeliverySpecReference reference = new DeliverySpecReference();
    /**
     * Final and created here, so callers change deposit details through the returned object rather
     * than by replacing it.
     */
    private final DepositSpecification depositSpecification = new DepositSpecification();
    private final List<Message> messages = new ArrayList<>();

    public ProductId getProductId() {
        return productId;
    }

    public void setProductId(ProductId productId) {
        this.productId = productId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public PrepaidQualifier getPrepaidQualifier() {
        return prepaidQualifier;
    }

    public void setPrepaidQualifier(PrepaidQualifier prepaidQualifier) {
        this.prepaidQualifier = prepaidQualifier;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public MailingAddress getSender() {
        return sender;
    }

    public void setSender(MailingAddress sender) {
        this.sender = sender;
    }

    public ItemSpecification getItemSpecification() {
        return itemSpecification;
    }

    public void setItemSpecification(ItemSpecification itemSpecification) {
        this.itemSpecification = itemSpecification;
    }

    /**
     * Returns the live set, so adding or removing options through it changes this specification.
     */
    public Set<Option> getOptions() {
        return options;
    }

    /**
     * The set given must not be null, because getOptionByCode streams over it.
     */
    public void setOptions(Set<Option> options) {
        this.options = options;
    }

    public NonDelivInstructionsCode getNonDelivInstructions() {
        return nonDelivInstructions;
    }

    public void setNonDelivInstructions(NonDelivInstructionsCode nonDelivInstructions) {
        this.nonDelivInstructions = nonDelivInstructions;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public DeliverySpecReference getReference() {
        return reference;
    }

    public void setReference(DeliverySpecReference reference) {
        this.reference = reference;
    }

    public DepositSpecification getDepositSpecification() {
        return depositSpecification;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    /**
     * @return the option with that code, or null when none is chosen
     */
    public Option getOptionByCode(OptionCode code) {
        // Scans the set for an option whose code equals the argument. Since the set holds one
        // option per code, at most one can match: with options {A, B} and code B, the result is
        // the B option.
        return options.stream().filter(option -> option.getCode().equals(code)).findFirst().orElse(null);
    }

    public boolean isOptionSelected(OptionCode code) {
        return getOptionByCode(code) != null;
    }
}
