/*
 * Robolectric tests that run Weex pages, the image picker and upload modules, the IM chat flow,
 * image loading and two small UI classes against the stub backend set up by
 * TestRentingApplication. Static helpers, also used by WeexImRulesTest, open a WeexActicity from
 * extras, read its rendered text, post forms straight to the backend, register a second user, and
 * poll for a condition while idling the main looper. Backend answers arrive on OkHttp threads, so
 * the tests call settle or waitFor before checking what the main thread did with them.
 */
package com.torrarel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.weex.bridge.JSCallback;
import com.torrarel.activity.ConversationActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.adapter.ImageAdapter;
import com.torrarel.network.HttpRequest;
import com.torrarel.view.PostedAddImagePopup;
import com.torrarel.weexmodule.PickerImageModule;
import com.torrarel.weexmodule.UploadImageModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weex pages and modules, IM, Weex image loading, PostedAddImagePopup and the scratch Test class. */
@RunWith(RobolectricTestRunner.class)
public class WeexImTest {

    /** Posts a form straight to the stub backend's /api and returns its JSON answer. */
    static JSONObject api(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name and value in turn; an odd count would index past the end of the array.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // Reads renting.server at call time, so it follows any offline redirect a test has set.
        // The call runs synchronously on the calling thread.
        Request request = new Request.Builder().url(System.getProperty("renting.server") + "/api" + path).post(body.build()).build();
        return new JSONObject(HttpRequest.getOkHttpClient().newCall(request).execute().body().string());
    }

    /** Registers a second user on the backend and returns its id. */
    static String register(String name) throws Exception {
        // The backend must issue a code for the phone first; authCode reads it back from the stub
        // instead of from a text message.
        api("/tools/authCode", "phone", "13900000001", "type", "1");
        return api("/user/register", "phone", "13900000001", "password", "123456", "name", name,
                "authCode", TestRentingApplication.backend.authCode("13900000001")).getJSONObject("data").getString("id");
    }

    /**
     * Polls every 20 ms for up to 15 s, idling the main looper each time so posted callbacks run.
     * The last assert calls done once more and fails the test on timeout.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * extras alternate key and value. The activity is created, started and resumed, then settle
     * waits for its backend requests to finish.
     */
    static WeexActicity weex(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexActicity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        WeexActicity act = Robolectric.buildActivity(WeexActicity.class, intent).setup().get();
        TestSupport.settle();
        return act;
    }

    static String rendered(WeexActicity act) {
        // The page's render is the first child of rootView, a TextView whose text lists the
        // options the page received.
        return ((TextView) ((ViewGroup) act.findViewById(R.id.rootView)).getChildAt(0)).getText().toString();
    }

    @Test
    public void houseDetailSharesWithOnceTipAndLogsShare() throws Exception {
        TestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexActicity.class)
                .putExtra("LoadFile", "houseDetail.js").putExtra("houseId", "20001").putExtra("isShowShareTip", true);
        WeexActicity act = Robolectric.buildActivity(WeexActicity.class, intent).setup().get();
        TestSupport.settle();
        String page = rendered(act);
        assertTrue(page, page.contains("houseId=20001") && page.contains("userId=10001"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.share_btn).getVisibility());

        // Opening with isShowShareTip shows a popup tip, and its own share button leads to the
        // share dialog.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(R.id.share_btn).performClick();
        // Item 1 gives a chooser intent whose text starts with the house's description and ends
        // with its link.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.settle();
        String text = shadowOf(act).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("近地铁 ·朝南") && text.endsWith("house?id=20001"));
        // Logging one more share returns 2, so the share made through the app logged one before
        // this post.
        assertEquals(2, api("/house/shareLog", "houseId", "20001", "type", "2").getJSONObject("data").getInt("shares"));

        // Opening the same page again shows no new tip, so the latest popup is still the first
        // one.
        Robolectric.buildActivity(WeexActicity.class, intent).setup();
        TestSupport.settle();
        assertSame(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void pickedPhotosComeBackCompressedAndUploaded() throws Exception {
        TestSupport.signIn();
        WeexActicity act = weex("LoadFile", "release.js");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final List<Object> answers = new ArrayList<>();
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }
        };
        // The argument is the pick limit, passed on as maxPickSize.
        new PickerImageModule().openURL("3", callback);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(3, pick.getIntExtra("maxPickSize", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // Pictures of 900x1600. After the result, the first file is expected to be rewritten
            // in place at width 720, so the paths in the answer stay the same.
            ImageIO.write(new BufferedImage(900, 1600, BufferedImage.TYPE_INT_RGB), "png", file);
            paths.add(file.getPath());
        }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        waitFor(() -> answers.size() == 1);
        assertEquals(paths, ((Map) answers.get(0)).get("imgUrl"));
        assertEquals(720, ImageIO.read(new File(paths.get(0))).getWidth());

        UploadImageModule upload = new UploadImageModule();
        // Paths are joined by "&&&". The remote URL comes back unchanged at the front of the
        // answer, and each local file is uploaded and comes back as a distinct /files/ URL.
        upload.openURL(paths.get(0) + "&&&" + paths.get(1) + "&&&http://img.example/k.png", callback);
        TestSupport.settle();
        waitFor(() -> answers.size() == 2);
        Map answer = (Map) answers.get(1);
        List urls = (List) answer.get("data");
        assertEquals(true, answer.get("ret"));
        assertEquals(3, urls.size());
        assertEquals("http://img.example/k.png", urls.get(0));
        assertTrue(urls.toString(), String.valueOf(urls.get(1)).contains("/files/") && String.valueOf(urls.get(2)).contains("/files/"));
        assertNotEquals(urls.get(1), urls.get(2));
        assertFalse(act.mpDialog.isShowing());

        // A single path with no separator still yields a one-element list. A list of only remote
        // URLs comes back unchanged and in the same order.
        upload.openURL(paths.get(1), callback);
        waitFor(() -> answers.size() == 3);
        urls = (List) ((Map) answers.get(2)).get("data");
        assertTrue(urls.toString(), urls.size() == 1 && String.valueOf(urls.get(0)).contains("/files/"));
        upload.openURL("http://img.example/k.png&&&http://img.example/m.png", callback);
        waitFor(() -> answers.size() == 4);
        assertEquals(Arrays.asList("http://img.example/k.png", "http://img.example/m.png"), ((Map) answers.get(3)).get("data"));
        assertFalse(act.mpDialog.isShowing());
    }

    @Test
    public void messageShowsDotConversationAndChatWithReport() throws Exception {
        String bob = register("Bob");
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // Opening MainActivity logs in to IM as the signed-in user.
        assertEquals("10001", RongIM.getInstance().getCurrentUserId());

        TextMessage hello = TextMessage.obtain("hello");
        // The sender's id, name and avatar travel in the TextMessage extra as JSON.
        hello.setExtra("{\"id\":\"" + bob + "\",\"name\":\"Bob\",\"avatar\":\"\"}");
        RongIM.deliver(Message.obtain(bob, hello));
        shadowOf(Looper.getMainLooper()).idle();
        // An incoming message shows the red dot, and opening the message tab through btn_lottery
        // hides it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_msg_view).getVisibility());
        main.findViewById(R.id.btn_lottery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.red_msg_view).getVisibility());
        waitFor(() -> TestSupport.texts(main.findViewById(R.id.conversation_list)).equals("Bob\nhello\n"));

        // A click on the first row's first TextView opens a conversation, and that intent must
        // resolve to ConversationActivity.
        findFirst(main.findViewById(R.id.conversation_list), TextView.class).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        String shown = TestSupport.texts(chat.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bob\n") && shown.contains("hello\n"));
        EditText input = findFirst(chat.getWindow().getDecorView(), EditText.class);
        input.setText("hi");
        findFirst(chat.getWindow().getDecorView(), ImageButton.class).performClick();
        // The delivered hello is entry 0 of RongIM's message list, so the sent "hi" is entry 1.
        // Its extra must carry the signed-in user's name, Demo.
        Message sent = RongIM.getMessages().get(1);
        assertEquals(bob, sent.getTargetId());
        assertEquals("Demo", new JSONObject(((TextMessage) sent.getContent()).getExtra()).getString("name"));

        // Confirms the dialog opened by switch_language; once the backend answers, the toast shows
        // string a75.
        chat.findViewById(R.id.switch_language).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(chat.getString(R.string.a75), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its children in child order, or null.
     */
    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void imageAdapterLoadsRemoteAndLocalWithPlaceholder() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", local);
        ImageAdapter adapter = new ImageAdapter(RuntimeEnvironment.getApplication());
        // A 64x64 image served by the backend and a local 40x30 file. Each view shows the loading
        // mipmap at once, then a bitmap of the image's own size.
        String[][] loads = {{System.getProperty("renting.server") + "/img/h20001-1.png", "64x64"}, {local.getPath(), "40x30"}};
        for (String[] load : loads) {
            final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            adapter.setImage(load[0], view, null, null);
            assertEquals(R.mipmap.loading, shadowOf(view.getDrawable()).getCreatedFromResId());
            waitFor(() -> {
                // Picasso hands its results over in batches, after a delay on the clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                return (bitmap.getWidth() + "x" + bitmap.getHeight()).equals(load[1]);
            });
        }
    }

    @Test
    public void postedAddImagePopupSheet() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        };
        // Without the delete flag, the delete item is hidden.
        assertEquals(View.GONE, new PostedAddImagePopup(act, listener, false).getContentView().findViewById(R.id.delete).getVisibility());
        PostedAddImagePopup popup = new PostedAddImagePopup(act, listener, true);
        popup.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The first three items reach the listener in click order; cancel does not reach it, and
        // the popup is closed afterwards.
        for (int id : new int[]{R.id.takePhotos, R.id.photoAlbum, R.id.delete, R.id.cancel}) {
            popup.getContentView().findViewById(id).performClick();
        }
        assertEquals(java.util.Arrays.asList(R.id.takePhotos, R.id.photoAlbum, R.id.delete), clicked);
        assertFalse(popup.isShowing());
    }

    @Test
    public void scratchTestClassRuns() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The scratch class's test method is expected to open a dialog listing five items.
        com.torrarel.test.Test scratch = new com.torrarel.test.Test();
        scratch.test(act);
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }
}
