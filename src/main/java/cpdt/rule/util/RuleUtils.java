package cpdt.rule.util;

import cpdt.domain.common.Message;

import java.util.List;

public class RuleUtils {
    private RuleUtils() {
    }

    /**
     * Appends the message with that id, about that property, to the list.
     */
    public static void addMessage(ApplicationMessages message, String property, List<Message> messages,
                                  String... parameters) {
        // A call with no parameters hands the message an empty array, not null.
        messages.add(new Message(message.getMessageId(), property, parameters));
    }
}
