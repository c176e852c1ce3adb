/*
 * Sets up the process-wide SDKs when the app starts and wires the instant-messaging client so chat
 * screens can show names and avatars. onCreate initialises crash reporting, sharing, Weex, push,
 * RongIM, Fresco and the Qiniu upload manager, then registers the IM listeners and reports the
 * stored language to the server. User profiles move through a cache kept by UserInfoPreUtils.
 * Incoming messages add their senders to it, and outgoing messages carry the local user's profile
 * as JSON extra. The provider answers from the local user, then from the cache, and last from a
 * blocking network request that also fills the cache.
 */
package com.torrarel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.adapter.CustomizeMessageItemProvider;
import com.torrarel.adapter.ImageAdapter;
import com.torrarel.bean.IMExtraBean;
import com.torrarel.bean.MsgBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserIm;
import com.torrarel.config.ImageLoaderConfig;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.GetUserIMInfo;
import com.torrarel.view.BottomTabBar;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its static fields are shared with the rest of the app. They are assigned in onCreate, so they
 * are only usable after the application object has been created.
 */
public class RentingApplication extends Application {
    /**
     * Holds the application instance itself, so other code can get a context without passing one
     * around.
     */
    public static Context context;
    public static boolean isDataDone = false;
    public static ArrayList<WeexActicity> weexActicities = new ArrayList<>();
    /**
     * A single upload manager for the whole process, created lazily in onCreate and reused by any
     * caller.
     */
    public static UploadManager uploadManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any other class is loaded, so that classes in secondary dex files are found.
        MultiDex.install(this);
    }

    /**
     * RongIM.init runs before the message type, the item template and the listeners in msgListener
     * are registered, because those calls go through the initialised IM instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // 初始化微信平台配置信息
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // 初始化新浪平台配置信息
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://sns.whalecloud.com/sina2/callback");

        // 初始化Builder
        InitConfig config = new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter(this))
                .build();
        // 初始化SDK
        WXSDKEngine.initialize(this, config);
        // 在Application中注册推送服务
        RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        RongIM.init(this);
        RongIM.registerMessageType(MsgBean.class);
        RongIM.registerMessageTemplate(new CustomizeMessageItemProvider());
        // 设置消息携带用户信息
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        //初始化ImageLoader
        Fresco.initialize(this, ImageLoaderConfig.getImagePipelineConfig(this));
        //设置七牛云上传配置
        Configuration uploadConfig = new Configuration.Builder().chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(6) // 链接超时
                .useHttps(true)    // 是否使用https上传域名
                .responseTimeout(10)
                .build();
        // Created only when still null, so a second onCreate in the same process keeps the
        // existing manager. With this configuration, files above 512 KiB upload in 256 KiB chunks,
        // for example a 1 MiB file in four pieces.
        if (uploadManager == null) {
            uploadManager = new UploadManager(uploadConfig);
        }
        // Installs the send, connection, receive and user-info hooks before the language request
        // goes out.
        msgListener();
        //同步语言到服务器
        toServerLanguage();
        //友盟
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType. E_UM_NORMAL);
        // A null push secret is passed, and the device is registered as a phone.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    //消息监听器
    private void msgListener() {
        //设置发送消息监听
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
        //设置连接状态监听
        RongIM.setConnectionStatusListener(new MyConnectionStatusListener());
        //设置接收消息监听器
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        // 设置用户信息提供者。
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            // Looks up in three steps: the logged-in user from preferences, then the cached
            // contact list, then a synchronous network fetch. The IM SDK gets back null when
            // preferences hold no user id or no list, or when the fetch fails.
            @Override
            public UserInfo getUserInfo(String userId) {
                // Replacing a null id with an empty string keeps the equals calls below from
                // throwing. An empty id then simply matches nothing and goes to the network.
                if (userId == null) {
                    userId = "";
                }
                if (UserInfoPreUtils.getInstance(getBaseContext()) == null
                        || UserInfoPreUtils.getInstance(getBaseContext()).getUsetId() == null
                        || UserInfoPreUtils.getInstance(getBaseContext()).getUserList() == null) {
                    return null;
                }
                //如果用户id 等于自己，直接返回自己的
                if (userId.equals(UserInfoPreUtils.getInstance(getBaseContext()).getUsetId())) {
                    return new UserInfo(userId,
                            UserInfoPreUtils.getInstance(getBaseContext()).getName(),
                            Uri.parse(UserInfoPreUtils.getInstance(getBaseContext()).getAvatar()));
                }
                ArrayList<UserIm> userIms = UserInfoPreUtils.getInstance(getBaseContext()).getUserList();
                // A linear scan of the cached contacts; the first entry whose id matches wins.
                for (int i = 0; i < userIms.size(); i++) {
                    // 判断该用户是否已缓存
                    if (userIms.get(i).getId().equals(userId)) {
                        return new UserInfo(userIms.get(i).getId(), userIms.get(i).getName(), Uri.parse(userIms.get(i).getIcon()));
                    }
                }
                //如果都没有找到的话就从网络请求
                GetUserIMInfo getUserIMInfo = new GetUserIMInfo();
                Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
                }.getType();
                // A one-element array, because the anonymous callback can only write through a
                // final reference. The latch tells the caller when that write is done.
                final UserInfo[] info = new UserInfo[1];
                final String finalUserId = userId;
                //加个锁，等待网络工作完成后再返回结果
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // On success the response data is read as a JSON object with name and avatar keys.
                // The result is returned and also added to the cache, so the next lookup for this
                // id is served without a request.
                getUserIMInfo.getUserIMInfo(userId, new GetUserIMInfo.RequestCallListener() {

                    @Override
                    public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                        try {
                            if (isSucceed) {
                                // Appending an empty string turns the data object into its string
                                // form, which is then parsed again as JSON text.
                                JSONObject jsonObject = new JSONObject( responseResult.getData()+"");
                                String name = jsonObject.get("name").toString();
                                String avatar = jsonObject.get("avatar").toString();
                                info[0] = new UserInfo(finalUserId, name, Uri.parse(avatar));
                                UserIm userIm = new UserIm();
                                userIm.setId(finalUserId);
                                userIm.setIcon(avatar);
                                userIm.setName(name);
                                UserInfoPreUtils.getInstance(getBaseContext()).addUserIm(userIm);
                            }
                            // The latch is counted down on success, on failure and on a
                            // JSONException, so the waiting thread is released in each of these
                            // cases.
                            countDownLatch.countDown();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            countDownLatch.countDown();
                        }
                    }
                }, type);
                try {
                    // Blocks the thread that called getUserInfo until the callback runs. The
                    // request therefore has to complete on a different thread.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // If the wait is interrupted, whatever info holds at that moment is returned,
                    // possibly null.
                    countDownLatch.countDown();
                }
                return info[0];
            }

        }, false);
    }


    /**
     * For every incoming message it raises the unread indicator unless the main tab index is 1. It
     * then caches the sender's id, name and avatar so the user-info provider can answer later
     * without a request.
     */
    class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        /**
         * 收到消息的处理。
         *
         * @param message 收到的消息实体。
         * @param left    剩余未拉取消息数目。
         * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
         */
        @Override
        public boolean onReceived(Message message, int left) {
            // Shows the tab badge through the handler and stores showMsgCount=true in the msgCount
            // preferences. commit writes synchronously, so the flag is saved before the method
            // returns.
            if (MainActivity.index_main != 1) {
                BottomTabBar.handler.sendEmptyMessage(View.VISIBLE);
                SharedPreferences sharedPreferences = getSharedPreferences("msgCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("showMsgCount", true);
                editor.commit();
            }
            //接收消息，看是否是IM需要的消息，保存头像和昵称信息
            if (message.getContent() instanceof MsgBean) {
                MsgBean msgBean = (MsgBean) message.getContent();
                // A custom MsgBean carries the sender as a JSON string, parsed straight into a
                // UserIm with Gson.
                UserIm userIm = new Gson().fromJson(msgBean.getUser(), UserIm.class);
                UserInfoPreUtils.getInstance(getBaseContext()).addUserIm(userIm);
            } else {
                UserIm userIm = new UserIm();
                UserInfo userInfo = message.getContent().getUserInfo();
                // Falls back first to the UserInfo attached by the sender, then to the TextMessage
                // extra. Its id, avatar and name keys are the ones MySendMessageListener writes.
                // A text without an extra, or any other content type, without attached info caches
                // nothing.
                if (userInfo == null) {
                    if (message.getContent() instanceof TextMessage && !TextUtils.isEmpty(((TextMessage) message.getContent()).getExtra())) {
                        TextMessage textMessage = (TextMessage) message.getContent();
                        IMExtraBean imExtraBean = new Gson().fromJson(textMessage.getExtra(), IMExtraBean.class);
                        userIm.setId(imExtraBean.getId());
                        userIm.setIcon(imExtraBean.getAvatar());
                        userIm.setName(imExtraBean.getName());
                        UserInfoPreUtils.getInstance(getBaseContext()).addUserIm(userIm);
                    }
                } else {
                    userIm.setId(userInfo.getUserId());
                    // The portrait URI is stored as its string form, matching the icon string used
                    // elsewhere in the cache.
                    userIm.setIcon(userInfo.getPortraitUri().toString());
                    userIm.setName(userInfo.getName());
                    UserInfoPreUtils.getInstance(getBaseContext()).addUserIm(userIm);
                }
            }
            return false;
        }
    }

    /**
     * Only KICKED_OFFLINE_BY_OTHER_CLIENT is handled; every other status passes through with no
     * action.
     */
    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

        @Override
        public void onChanged(ConnectionStatus connectionStatus) {

            switch (connectionStatus) {

                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    // Clears the locally stored login first, then logs out of the IM session.
                    UserInfoPreUtils.getInstance(getApplicationContext()).logout();
                    RongIM.getInstance().logout();
                    break;
            }
        }
    }

    /**
     * Stamps each outgoing message with the local user's profile, so receivers can cache the
     * sender even without attached user info.
     */
    private class MySendMessageListener implements RongIM.OnSendMessageListener {

        @Override
        public Message onSend(Message message) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The keys are id, gender, language, avatar, isSystem and name. Gender is always
                // "1" and isSystem always "false"; the others come from stored preferences.
                jsonObject.put("id", UserInfoPreUtils.getInstance(getApplicationContext()).getUsetId());
                jsonObject.put("gender", "1");
                jsonObject.put("language", UserInfoPreUtils.getInstance(getApplicationContext()).getLanguage());
                jsonObject.put("avatar", UserInfoPreUtils.getInstance(getApplicationContext()).getAvatar());
                jsonObject.put("isSystem", "false");
                jsonObject.put("name", UserInfoPreUtils.getInstance(getApplicationContext()).getName());
            } catch (JSONException e) {
                // On a JSONException the partly filled object is still attached below.
                e.printStackTrace();
            }
            message.setExtra(jsonObject.toString());
            // Text messages also get the JSON in the content's own extra. That is the field the
            // receive listener reads when no UserInfo is attached.
            if (message.getContent() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getContent();
                textMessage.setExtra(jsonObject.toString());
            }
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {

            return false;
        }

    }
    /**
     * Maps the stored language to the server's lang code: null or "zh" gives "1", while "en" and
     * any other value give "2". For example, "fr" is sent as "2".
     */
    private void toServerLanguage() {
        CommonRequest commonRequest = new CommonRequest(getApplicationContext());
        String language = UserInfoPreUtils.getInstance(this).getLanguage();
        // lang：1 中文，2 其他语言
        HashMap<String, String> map = new HashMap<String, String>();
        if (language == null) {
            map.put("lang", "1");
        } else if (language.equals("en")) {
            map.put("lang", "2");
        } else if (language.equals("zh")) {
            map.put("lang", "1");
        } else {
            map.put("lang", "2");
        }
        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        commonRequest.requestByMap("/user/operationChangeLang", map, new CommonRequest.RequestCallListener() {
            // The server's reply is ignored whether or not the request succeeded.
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
            }
        }, type);
    }
}
