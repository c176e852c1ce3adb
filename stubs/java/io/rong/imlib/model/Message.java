/**
 * Stand-in for the RongCloud IM message (not served by any registry): a private chat message with
 * the other user's id, its content and its direction; its extra string is not kept.
 */
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private MessageContent content;
    private MessageDirection messageDirection;

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public static Message obtain(String targetId, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public void setExtra(String extra) {
    }
}
