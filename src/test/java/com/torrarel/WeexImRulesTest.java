/*
 * Robolectric tests that open Weex pages and call the app's Weex modules against the stub backend,
 * then check which activity each one starts and with which extras. The helpers read the next
 * started intent from the application's shadow, so each check uses up one intent. Tests call
 * TestSupport.signIn at the point where login-dependent behaviour should change. A page's rendered
 * text is read as "key=value" options. The IM tests deliver messages through RongIM and read back
 * the user list kept in UserInfoPreUtils.
 */
package com.torrarel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.taobao.weex.WXSDKEngine;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.house.HouseDesActivity;
import com.torrarel.activity.house.MyFaBuHouseActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.qianyue.QianYueActivity;
import com.torrarel.bean.MsgBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserIm;
import com.torrarel.control.IMControl;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.GetUserIMInfo;
import com.torrarel.weexmodule.IMEventModule;
import com.torrarel.weexmodule.NavigationToRootModule;
import com.torrarel.weexmodule.SignOnlineModule;
import com.torrarel.weexmodule.UpdateUserInfoModule;
import com.torrarel.weexmodule.UploadImageModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import static com.torrarel.WeexImTest.rendered;
import static com.torrarel.WeexImTest.weex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weex and IM rules: page options, navigation and sharing; module routing; IM callbacks. */
@RunWith(RobolectricTestRunner.class)
public class WeexImRulesTest {

    /**
     * Looked up on each call rather than kept in a field, because TestRentingApplication clears
     * the singleton for every test.
     */
    private static UserInfoPreUtils prefs() {
        return UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call pops one intent from the application's queue, so two checks need two starts; null
     * means nothing was started since the last pop.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String startedClass() {
        Intent intent = started();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /** Opens the profile editor page as the app asked; returns its options as the page hands them to updateUserInfo. */
    private static String editPageOptions(Intent edit, String introduce) throws Exception {
        // The chat or signing module must have opened the profile editor page before its options
        // are replayed here.
        assertEquals("edit.js", edit.getStringExtra("LoadFile"));
        String page = rendered(Robolectric.buildActivity(WeexActicity.class, edit).setup().get());
        JSONObject options = new JSONObject().put("introduce", introduce);
        // The rendered text ends with a map printed as {k=v, k=v}; the loop takes what follows the
        // last "\n{", drops the closing brace and splits on ", ". For example, a page ending in
        // "\n{online=2, houseId=20001}" adds online=2 and houseId=20001 next to introduce. The key
        // is the text before the first '=', and the value is everything after it.
        for (String entry : page.substring(page.lastIndexOf("\n{") + 2, page.length() - 1).split(", ")) {
            options.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        return options.toString();
    }

    @Test
    public void eachPageGetsItsOptions() {
        // Language zh is expected to reach the page as language=1 and en as language=2, as the
        // signed-in half below checks.
        prefs().setLanguage("zh");
        assertTrue(rendered(weex("LoadFile", "houseList.js", "city", "2")).contains("cityId=2"));
        String user = rendered(weex("LoadFile", "userDetail.js", "otherUserId", "10001", "city", "1"));
        assertTrue(user, user.contains("otherUserId=10001") && user.contains("city=1") && user.contains("language=1"));
        WeexActicity release = weex("LoadFile", "release.js", "online", "2", "houseId", "20001");
        assertTrue(rendered(release).contains("online=2") && rendered(release).contains("houseId=20001"));
        // The release page hides the share button; the url page opened after sign-in shows it.
        assertEquals(View.GONE, release.findViewById(R.id.share_btn).getVisibility());

        TestSupport.signIn();
        prefs().setLanguage("en");
        WeexActicity url = weex("url", "file://houseDetail.js", "title", "T");
        assertTrue(rendered(url).contains("bundleUrl=file://houseDetail.js") && rendered(url).contains("language=2"));
        assertEquals(View.VISIBLE, url.findViewById(R.id.share_btn).getVisibility());
        // With neither LoadFile nor url, a houseId extra still opens a page, and its title is
        // string n22.
        WeexActicity house = weex("houseId", "20001", "userId", "10001");
        assertTrue(rendered(house).contains("houseId=20001") && rendered(house).contains("userId=10001"));
        assertEquals(house.getString(R.string.n22), ((TextView) house.findViewById(R.id.title)).getText());
    }

    @Test
    public void navigatorPushesPagesAndPops() {
        ActivityController<WeexActicity> first = Robolectric.buildActivity(WeexActicity.class, new Intent().putExtra("LoadFile", "houseList.js")).setup();
        WeexActicity act = first.get();
        // The navigator turns the JSON fields into extras of the next WeexActicity, so url and
        // houseId come back as string extras.
        WXSDKEngine.getActivityNavBarSetter().push("{\"url\":\"file://houseDetail.js\",\"title\":\"T\",\"houseId\":\"20001\"}");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals("file://houseDetail.js", next.getStringExtra("url"));
        assertEquals("20001", next.getStringExtra("houseId"));
        // A second push right after the first is expected to start no activity.
        WXSDKEngine.getActivityNavBarSetter().push("{\"url\":\"file://houseDetail.js\"}");
        assertNull(shadowOf(act).getNextStartedActivity());
        // The first page goes to the background, the pushed page runs through its whole lifecycle
        // to destroy, and the first page comes back to the front, so the pop acts on it and
        // finishes it.
        first.pause().stop();
        Robolectric.buildActivity(WeexActicity.class, next).setup().pause().stop().destroy();
        first.restart().resume();
        WXSDKEngine.getActivityNavBarSetter().pop("");
        assertTrue(act.isFinishing());
    }

    @Test
    public void shareNeedsLoginAndFallsBackForUnknownHouse() {
        // While signed out, tapping share opens the login screen instead of the share dialog.
        weex("LoadFile", "houseDetail.js", "houseId", "20001").findViewById(R.id.share_btn).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), startedClass());

        TestSupport.signIn();
        // House 99999 is not a seeded house, so the share text is expected to start with string
        // a65 instead of a house description.
        WeexActicity act = weex("LoadFile", "houseDetail.js", "houseId", "99999");
        act.findViewById(R.id.share_btn).performClick();
        TestSupport.settle();
        // Picks the share dialog's first item; WeexImTest uses item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.settle();
        String text = shadowOf(act).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(act.getString(R.string.a65)));
    }

    @Test
    public void chatAndSigningAskForLoginThenProfile() throws Exception {
        String peer = "{\"userId\":\"30001\",\"name\":\"Bob\",\"avatar\":\"a.png\"}";
        // While signed out, both the chat module and the signing module send the user to login.
        new IMEventModule().openURL(peer);
        assertEquals(PhoneLoginActivity.class.getName(), startedClass());
        new SignOnlineModule().openURL("20001");
        assertEquals(PhoneLoginActivity.class.getName(), startedClass());

        TestSupport.signIn();
        // Once signed in but with isDataDone still false, each module first opens the profile
        // editor. Both editor intents are kept so that each flow can be finished later.
        new IMEventModule().openURL(peer);
        Intent chatEdit = started();
        new SignOnlineModule().openURL("20001");
        Intent signEdit = started();
        // Finishing the editor from the chat flow opens the Rong private conversation link with
        // the peer's id and name; finishing it from the signing flow opens QianYueActivity for the
        // house.
        new UpdateUserInfoModule().openURL(editPageOptions(chatEdit, "hi"));
        assertEquals("rong://com.torrarel/conversation/private?targetId=30001&title=Bob", startedClass());
        new UpdateUserInfoModule().openURL(editPageOptions(signEdit, "hi"));
        Intent signed = started();
        assertEquals(QianYueActivity.class.getName(), signed.getComponent().getClassName());
        assertEquals("20001", signed.getStringExtra("houseId"));

        // With isDataDone set, both modules skip the editor. The chat module also stores the peer
        // as the first entry of the user list.
        RentingApplication.isDataDone = true;
        new IMEventModule().openURL(peer);
        assertEquals("rong://com.torrarel/conversation/private?targetId=30001&title=Bob", startedClass());
        assertEquals("Bob", prefs().getUserList().get(0).getName());
        new SignOnlineModule().openURL("20001");
        Intent sign = started();
        assertEquals(QianYueActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("20001", sign.getStringExtra("houseId"));
    }

    @Test
    public void uploadWhoseTokenRequestFailsClosesTheDialogAndAnswersFalse() throws Exception {
        TestSupport.signIn();
        WeexActicity act = weex("LoadFile", "release.js");
        final List<Object> answers = new ArrayList<>();
        // The server is pointed at a closed port only after the page is open, so the upload token
        // request fails. The module must still answer exactly once, with ret false, and dismiss
        // the page's progress dialog.
        System.setProperty("renting.server", "http://127.0.0.1:1");
        new UploadImageModule().openURL("/sdcard/a.png", answers::add);
        WeexImTest.waitFor(() -> answers.size() == 1);
        assertEquals(false, ((Map) answers.get(0)).get("ret"));
        assertFalse(act.mpDialog.isShowing());
    }

    @Test
    public void profileDoneRoutesByOnlineAndRootGoesMain() {
        // Going to root needs no login and starts MainActivity.
        new NavigationToRootModule().openURL("");
        assertEquals(MainActivity.class.getName(), startedClass());
        TestSupport.signIn();
        weex("LoadFile", "edit.js");
        weex("LoadFile", "edit.js");
        // online "fabuhouse" with a houseId opens HouseDesActivity in update mode, with the
        // introduce text as personalDesc. One of the two open editor pages is expected to be left
        // in weexActicities.
        new UpdateUserInfoModule().openURL("{\"online\":\"fabuhouse\",\"introduce\":\"hi\",\"houseId\":\"20001\"}");
        Intent house = started();
        assertEquals(HouseDesActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("20001", house.getStringExtra("id"));
        assertEquals(1, house.getIntExtra("isUpdate", 0));
        assertEquals("hi", house.getStringExtra("personalDesc"));
        assertEquals(1, RentingApplication.weexActicities.size());
        // Without a houseId nothing starts and the list still holds one page; online "1" instead
        // opens MyFaBuHouseActivity.
        new UpdateUserInfoModule().openURL("{\"online\":\"fabuhouse\",\"introduce\":\"hi\"}");
        assertNull(started());
        assertEquals(1, RentingApplication.weexActicities.size());
        new UpdateUserInfoModule().openURL("{\"online\":\"1\"}");
        assertEquals(MyFaBuHouseActivity.class.getName(), startedClass());
    }

    @Test
    public void userInfoFromPreferencesCacheOrServer() throws Exception {
        // Bob exists only on the backend, so his info can be had only through a request.
        final String bob = WeexImTest.register("Bob");
        TestSupport.signIn();
        UserIm cached = new UserIm();
        cached.setId("55555");
        cached.setName("Cached");
        cached.setIcon("");
        // A user already stored in preferences is expected to be answered without a request.
        prefs().addUserIm(cached);
        final RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
        assertEquals("Demo", provider.getUserInfo("10001").getName());
        assertEquals("Cached", provider.getUserInfo("55555").getName());
        // Server lookups are run off the main thread and waited on. The fetched user is appended
        // after the cached one, at index 1, and an id the backend doesn't know gives null.
        assertEquals("Bob", offMain(() -> provider.getUserInfo(bob)).getName());
        assertEquals(bob, prefs().getUserList().get(1).getId());
        assertNull(offMain(() -> provider.getUserInfo("99999")));
    }

    @Test
    public void overlappingUserInfoRequestsEachAnswerTheirOwnListener() throws Exception {
        // Both requests run at the same time on one GetUserIMInfo. Each listener records its own
        // id with the result, so an answer sent to the wrong listener shows up as "10001false" or
        // a missing entry.
        final List<String> answers = new CopyOnWriteArrayList<>();
        GetUserIMInfo info = new GetUserIMInfo();
        for (final String id : new String[]{"10001", "99999"}) {
            info.getUserIMInfo(id, new GetUserIMInfo.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    answers.add(id + isSucceed);
                }
            }, new TypeToken<ResponseBaseResult<JsonObject>>() {
            }.getType());
        }
        WeexImTest.waitFor(() -> answers.size() == 2);
        // The order of arrival is not fixed, so only membership is checked.
        assertTrue(answers.toString(), answers.contains("10001true") && answers.contains("99999false"));
    }

    /**
     * Runs the call on a new worker thread and blocks until it returns, so the provider is not
     * called from the main looper. An exception from the call surfaces wrapped in
     * ExecutionException.
     */
    private static UserInfo offMain(Callable<UserInfo> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void receivedMessagesCacheSenderAndKickLogsOut() throws Exception {
        TestSupport.signIn();
        // With index_main at 1, the messages received below are expected to leave the showMsgCount
        // flag unset.
        MainActivity.index_main = 1;
        // A type 2 MsgBean carries its sender as a JSON string under "user", with id, name and
        // icon.
        String card = new JSONObject().put("user", "{\"id\":\"u3\",\"name\":\"Card\",\"icon\":\"\"}").put("type", 2).toString();
        RongIM.deliver(Message.obtain("u3", new MsgBean(card.getBytes())));
        io.rong.message.TextMessage text = io.rong.message.TextMessage.obtain("x");
        // A TextMessage carries its sender as UserInfo, and the portrait URI becomes the stored
        // icon.
        text.setUserInfo(new UserInfo("u4", "Att", android.net.Uri.parse("p.png")));
        RongIM.deliver(Message.obtain("u4", text));
        assertEquals("Card", prefs().getUserList().get(0).getName());
        assertEquals("p.png", prefs().getUserList().get(1).getIcon());
        // A message with neither form of sender info adds no user, so the list stays at two.
        RongIM.deliver(Message.obtain("u5", io.rong.message.TextMessage.obtain("no extra")));
        assertEquals(2, prefs().getUserList().size());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("msgCount", 0).getBoolean("showMsgCount", false));

        // After logging in to IM as 10001, a kick by another client is expected to clear the
        // stored user id to "", set the IM token to null and disconnect.
        IMControl.loginIM(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getApplicationInfo());
        assertEquals("10001", RongIM.getInstance().getCurrentUserId());
        RongIM.getConnectionStatusListener().onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        assertEquals("", prefs().getUsetId());
        assertNull(prefs().getIMToken());
        assertNull(RongIM.getInstance().getCurrentUserId());
    }

    @Test
    public void msgBeanDrawnAsTextOrCard() {
        // Type 1 is drawn as plain content; type 2 as a card with title then content, and its
        // image adds no text.
        MsgBean text = new MsgBean("{\"type\":1,\"content\":\"plain\"}".getBytes());
        MsgBean card = new MsgBean("{\"type\":2,\"content\":\"body\",\"title\":\"head\",\"img\":\"http://127.0.0.1/i.png\"}".getBytes());
        // One provider, found through the card's template, binds both kinds into the same view, so
        // the second bind must replace the texts of the first.
        IContainerItemProvider.MessageProvider provider = RongIM.getTemplate(card);
        View view = provider.newView(RuntimeEnvironment.getApplication(), null);
        Message in = Message.obtain("u3", text);
        in.setMessageDirection(Message.MessageDirection.RECEIVE);
        provider.bindView(view, 0, text, UIMessage.obtain(in));
        assertEquals("plain\n", TestSupport.texts(view));
        // Received messages use the left bubble and sent messages the right one.
        assertEquals(R.drawable.rc_ic_bubble_left, shadowOf(view.getBackground()).getCreatedFromResId());
        Message out = Message.obtain("u3", card);
        out.setMessageDirection(Message.MessageDirection.SEND);
        provider.bindView(view, 0, card, UIMessage.obtain(out));
        assertEquals("head\nbody\n", TestSupport.texts(view));
        assertEquals(R.drawable.rc_ic_bubble_right, shadowOf(view.getBackground()).getCreatedFromResId());
    }
}
