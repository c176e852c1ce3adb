/**
 * Stand-in for the RongCloud IM kit (not served by any registry). The IM service is not rebuilt:
 * this keeps what the app registers and the messages of this run, connect answers through its
 * callback, and the getters and deliver() let a test play the service's side.
 */
package io.rong.imkit;

import android.content.Context;
import android.database.DataSetObservable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static final List<IContainerItemProvider.MessageProvider> templates = new ArrayList<>();
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    private static RongIMClient.OnReceiveMessageListener onReceiveMessageListener;
    private static UserInfoProvider userInfoProvider;
    private static OnSendMessageListener sendMessageListener;
    private static String currentUserId;
    private static final List<Message> messages = new ArrayList<>();
    /**
     * Notified on the main thread whenever a message is sent or received, so the kit's fragments
     * redraw.
     */
    public static final DataSetObservable observable = new DataSetObservable();

    public interface UserInfoProvider {

        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {

        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public enum SentMessageErrorCode {
    }

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> messageContentClass) {
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.add(provider);
    }

    /**
     * The registered template whose ProviderTag names the content's class, or null.
     */
    public static IContainerItemProvider.MessageProvider getTemplate(MessageContent content) {
        for (IContainerItemProvider.MessageProvider provider : templates) {
            if (provider.getClass().getAnnotation(ProviderTag.class).messageContent() == content.getClass()) {
                return provider;
            }
        }
        return null;
    }

    public void setMessageAttachedUserInfo(boolean state) {
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static RongIMClient.ConnectionStatusListener getConnectionStatusListener() {
        return connectionStatusListener;
    }

    public static RongIMClient.OnReceiveMessageListener getOnReceiveMessageListener() {
        return onReceiveMessageListener;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static OnSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    /**
     * Any non-empty token is accepted and the user id is the token itself.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        currentUserId = token;
        callback.onSuccess(token);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void logout() {
        currentUserId = null;
    }

    /**
     * Messages sent and received in this run, oldest first.
     */
    public static List<Message> getMessages() {
        return messages;
    }

    /**
     * The send listener may change the message or drop it by returning null.
     */
    public void sendMessage(Message message) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
        }
        if (message == null) {
            return;
        }
        messages.add(message);
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, null);
        }
        changed();
    }

    /**
     * The service's side: a message from the user message.getTargetId() arrives.
     */
    public static void deliver(Message message) {
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        messages.add(message);
        if (onReceiveMessageListener != null) {
            onReceiveMessageListener.onReceived(message, 0);
        }
        changed();
    }

    private static void changed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observable.notifyChanged();
            }
        });
    }
}
