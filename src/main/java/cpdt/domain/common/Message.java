package cpdt.domain.common;

import java.util.Arrays;

/**
 * A message a rule reports: its id, the property it is about and the values shown in its text.
 */
public class Message {
    private final String messageId;
    private final String propertyName;
    private final String[] parameters;

    public Message(String messageId, String propertyName, String... parameters) {
        this.messageId = messageId;
        this.propertyName = propertyName;
        // Keeps the array it is given. A caller who passes an array rather than separate values
        // sees later changes to it show here.
        this.parameters = parameters;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String[] getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // A message without parameters shows [], and a null array shows null.
        return messageId + " " + propertyName + " " + Arrays.toString(parameters);
    }
}
