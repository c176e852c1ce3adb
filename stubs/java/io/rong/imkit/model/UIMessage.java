/**
 * Stand-in for the RongCloud IM kit's displayed message (not served by any registry): the message
 * that a template binds.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private Message message;

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        return uiMessage;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
