/*
 * Exercises CommonRequest's three ways of sending a request against the test backend:
 * requestByMap, postRequestByJson, and the private getRequestByMap reached by reflection. sendAll
 * fires all three at one URL in that order, settling after each, and every reply lands in the
 * shared lists ok, replies and msgs, so entries 0, 1 and 2 of each list belong to the form post,
 * the JSON post and the GET. The tests compare these lists for parsed data, the user id and
 * language added only by the posts, server errors, malformed replies, two requests sharing one
 * instance, and a server that refuses connections. The lists are instance fields, so each test
 * starts with them empty.
 */
package com.torrarel.network;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrarel.TestSupport;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserGetPhonePrefixList;
import com.torrarel.sp.HttpConstants;
import com.torrarel.sp.UserInfoPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** CommonRequest's form post, JSON post and GET (private and uncalled, reached by reflection). */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest {
    /**
     * The anonymous TypeToken subclass keeps the full generic type, which erasure would otherwise
     * lose, so Gson can build the list of prefix beans inside the reply.
     */
    private static final Type PREFIXES = new TypeToken<ResponseBaseResult<ArrayList<UserGetPhonePrefixList>>>() {
    }.getType();
    private static final Type OBJECT = new TypeToken<ResponseBaseResult<JsonObject>>() {
    }.getType();

    /**
     * Filled in step by sendAll's listener, so index i of each list describes the same reply.
     */
    private final List<Boolean> ok = new ArrayList<>();
    private final List<ResponseBaseResult> replies = new ArrayList<>();
    private final List<String> msgs = new ArrayList<>();

    /** Sends url by the three forms, one after the other, and keeps their replies. */
    private void sendAll(String url, Type type, String... params) throws Exception {
        // Recording the size first lets sendAll run twice in one test and still check that this
        // call added exactly three replies.
        int before = replies.size();
        CommonRequest request = new CommonRequest(RuntimeEnvironment.getApplication());
        CommonRequest.RequestCallListener listener = new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean success, ResponseBaseResult reply) {
                ok.add(success);
                replies.add(reply);
                // The listener reads the message from every reply, so each callback, failures
                // included, is expected to carry a reply object.
                msgs.add(reply.getMsg());
            }
        };
        // getRequestByMap is private, so it is looked up by its exact parameter types and made
        // accessible before invoke.
        Method get = CommonRequest.class.getDeclaredMethod("getRequestByMap", String.class, HashMap.class,
                CommonRequest.RequestCallListener.class, Type.class);
        get.setAccessible(true);
        // Each send gets its own map from map(params), so no map is shared between the three
        // forms.
        request.requestByMap(url, map(params), listener, type);
        TestSupport.settle();
        request.postRequestByJson(url, map(params), listener, type);
        TestSupport.settle();
        get.invoke(request, url, map(params), listener, type);
        TestSupport.settle();
        assertEquals(before + 3, replies.size());
    }

    /**
     * params alternate key and value; ("account", "13800000000", "password", "bad") gives two
     * entries, and an odd count throws ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static HashMap<String, String> map(String... params) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return map;
    }

    private static void language(String lang) {
        UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication()).setLanguage(lang);
    }

    @Test
    public void successDeliversParsedData() throws Exception {
        sendAll(HttpConstants.BaseURL + "/user/getPhonePrefixList", PREFIXES);
        // All three forms succeed, and each reply's data is a list of four prefixes whose second
        // entry is 852.
        assertEquals(Arrays.asList(true, true, true), ok);
        for (ResponseBaseResult reply : replies) {
            List<UserGetPhonePrefixList> list = (List<UserGetPhonePrefixList>) reply.getData();
            assertEquals(4, list.size());
            assertEquals("852", list.get(1).getPrefix());
        }
    }

    @Test
    public void postsAddUserIdAndLanguageButGetDoesNot() throws Exception {
        TestSupport.signIn();
        language("en");
        sendAll(HttpConstants.BaseURL + "/user/getUserInfo", OBJECT);
        // Signed in, both posts succeed, while the GET, which sends neither user id nor language,
        // fails with the server's sign-in message in Chinese.
        assertEquals(Arrays.asList(true, true, false), ok);
        assertEquals(Arrays.asList("Success", "Success", "请先登录"), msgs);
        // replies.get(1) is the JSON post; its data object carries the id 10001 of the signed-in
        // user.
        assertEquals("10001", ((JsonObject) replies.get(1).getData()).get("id").getAsString());
        language("zh");
        // With the language switched back to zh, a post with a relative path and a null map is
        // expected to get the Chinese success text, the fourth entry in msgs.
        new CommonRequest(RuntimeEnvironment.getApplication()).requestByMap("/user/getUserInfo", null,
                new CommonRequest.RequestCallListener() {
                    @Override
                    public void response(boolean success, ResponseBaseResult reply) {
                        msgs.add(reply.getMsg());
                    }
                }, OBJECT);
        TestSupport.settle();
        assertEquals("操作成功", msgs.get(3));
    }

    @Test
    public void retFalseGivesServerMessage() throws Exception {
        language("en");
        // A wrong password makes all three fail; the posts get the English message because the
        // language is en, the GET gets the Chinese one.
        sendAll(HttpConstants.BaseURL + "/user/login", OBJECT, "account", "13800000000", "password", "bad");
        assertEquals(Arrays.asList(false, false, false), ok);
        assertEquals(Arrays.asList("Wrong phone number or password", "Wrong phone number or password", "手机号或密码错误"), msgs);
    }

    @Test
    public void malformedRepliesFail() throws Exception {
        // The H5 URL serves an image, not JSON, so all three fail with the generic unknown-error
        // text.
        sendAll(HttpConstants.BaseH5URL + "img/not-json.png", OBJECT);
        language("en");
        // a reply whose data does not fit the type: the posts keep the server's msg
        sendAll(HttpConstants.BaseURL + "/user/getPhonePrefixList", OBJECT);
        // The first three entries come from the image, the last three from the prefix list read as
        // a single object, where the posts keep the server's Success while the GET reports the
        // generic text.
        assertEquals(Arrays.asList(false, false, false, false, false, false), ok);
        assertEquals(Arrays.asList("发生未知异常", "发生未知异常", "发生未知异常", "Success", "Success", "发生未知异常"), msgs);
    }

    @Test
    public void twoRequestsOnOneInstanceEachAnswerTheirOwnListener() {
        // Both requests are sent on one instance before settling, so they are in flight together;
        // msgs is sorted because their completion order is not fixed.
        CommonRequest request = new CommonRequest(RuntimeEnvironment.getApplication());
        for (final String name : new String[]{"first", "second"}) {
            request.requestByMap("/user/getPhonePrefixList", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean success, ResponseBaseResult reply) {
                    msgs.add(name);
                }
            }, PREFIXES);
        }
        TestSupport.settle();
        Collections.sort(msgs);
        assertEquals(Arrays.asList("first", "second"), msgs);
    }

    @Test
    public void networkFailureFails() throws Exception {
        int port;
        // Port 0 yields a free port, and closing the socket at once leaves nothing listening
        // there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("renting.server", "http://127.0.0.1:" + port);
        sendAll(HttpConstants.BaseURL + "/user/getPhonePrefixList", PREFIXES);
        assertEquals(Arrays.asList(false, false, false), ok);
        // Every form reports failure with the same connection-failure text.
        assertEquals(Arrays.asList("网络连接失败", "网络连接失败", "网络连接失败"), msgs);
    }
}
