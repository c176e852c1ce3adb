/*
 * Robolectric tests of app start-up and the main screen. They cover the five-page guide in
 * SplashActivity and the "guide" flag that skips it, and the re-run of the application's onCreate
 * that sets up Fresco, the upload manager and the RongIM listeners. They also check how requests
 * and screens choose a language, tab switching with the message dot, the optional and forced
 * update dialogs, and a singleTask intent that carries a target screen. The helpers at the end
 * read private fields of the stub backend by reflection, so tests can check or change server
 * state.
 */
package com.torrarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.SplashActivity;
import com.torrarel.activity.house.HouseSucceedActivity;
import com.torrarel.activity.house.MyFaBuHouseActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import io.rong.imkit.RongIM;
import stubserver.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test, so these two fields are set again every time.
     */
    private final RentingApplication app = (RentingApplication) RuntimeEnvironment.getApplication();
    private final UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(app);

    @Test
    public void guideShowsFivePagesThenMainAndIsSkippedNextTime() {
        // The loop leaves the zh splash in this variable, and the rest of the test uses it.
        SplashActivity splash = null;
        for (String lang : new String[]{"en", "zh"}) {
            prefs.setLanguage(lang);
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
            assertEquals(5, pager.getAdapter().getCount());
            // The first page shows s01_e for en and s01 otherwise.
            assertEquals(lang.equals("en") ? R.mipmap.s01_e : R.mipmap.s01, image(pager.getChildAt(0)));
        }
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
        // The pager's children are only the pages kept attached, in no set index order, so the
        // loop picks the child whose next_btn is visible as the last page.
        pager.setCurrentItem(4);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.next_btn).getVisibility() == View.VISIBLE) {
                last = pager.getChildAt(i);
            }
        }
        assertEquals(R.mipmap.s05, image(last));
        last.findViewById(R.id.next_btn).performClick();
        // The default passed is true, so a missing key fails this assertion as well.
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("guide", true));
        assertOpensMain(splash);

        // Once guide is false, a fresh splash opens main at once.
        assertOpensMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void startUpSetsUpSdksRegistersImListenersAndSendsLanguage() throws Exception {
        TestSupport.signIn();
        prefs.setLanguage("en");
        // Fresco and the IM listeners are cleared so the assertions below can only pass if
        // onCreate sets them up again.
        Fresco.shutDown();
        RongIM.setUserInfoProvider(null, false);
        RongIM.setConnectionStatusListener(null);
        RongIM.setOnReceiveMessageListener(null);
        RongIM.getInstance().setSendMessageListener(null);

        app.onCreate();
        TestSupport.settle();

        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(RentingApplication.uploadManager);
        assertNotNull(RongIM.getUserInfoProvider());
        assertNotNull(RongIM.getConnectionStatusListener());
        assertNotNull(RongIM.getOnReceiveMessageListener());
        assertNotNull(RongIM.getSendMessageListener());
        // en is sent as "2".
        assertEquals("2", backendUser().get("lang").getAsString());
    }

    @Test
    public void requestsSendLangOneForZhOrNoneAndTwoOtherwise() throws Exception {
        TestSupport.signIn();
        // Each case is {stored language, expected lang}: zh or null sends 1, and en, fr and any
        // other value send 2.
        String[][] cases = {{"en", "2"}, {null, "1"}, {"fr", "2"}, {"zh", "1"}};
        for (String[] c : cases) {
            prefs.setLanguage(c[0]);
            // The callback is empty. Only the lang field carried with the request matters, because
            // the backend stores it on user 10001.
            new CommonRequest(app).requestByMap("/user/operationChangeLang", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean success, ResponseBaseResult responseObj) {
                }
            }, ResponseBaseResult.class);
            TestSupport.settle();
            assertEquals(c[0], c[1], backendUser().get("lang").getAsString());
        }
    }

    @Test
    public void screensUseTheStoredLanguageOrTheDevicesOne() {
        // Each case is {stored, screen locale, stored afterwards}. A null or fr value gives an en
        // screen, and en is then what the preferences return.
        String[][] cases = {{null, "en", "en"}, {"fr", "en", "en"}, {"en", "en", "en"}, {"zh", "zh", "zh"}};
        for (String[] c : cases) {
            prefs.setLanguage(c[0]);
            // Only create runs, and the locale is already applied by then.
            Activity screen = Robolectric.buildActivity(SplashActivity.class).create().get();
            assertEquals(c[1], screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(c[2], prefs.getLanguage());
        }
    }

    @Test
    public void tabsSwitchThePagerAndTheDotFollowsMsgCount() {
        // The flag is written before main is built, so the dot shows from the start.
        app.getSharedPreferences("msgCount", 0).edit().putBoolean("showMsgCount", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        View dot = main.findViewById(R.id.red_msg_view);
        assertEquals(View.VISIBLE, dot.getVisibility());

        main.findViewById(R.id.btn_user).performClick();
        TestSupport.settle();
        // The user tab is page 2 and keeps the dot. The lottery tab, page 1, hides it and writes
        // showMsgCount false.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.btn_lottery).performClick();
        TestSupport.settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(app.getSharedPreferences("msgCount", 0).getBoolean("showMsgCount", true));
        main.findViewById(R.id.btn_home).performClick();
        TestSupport.settle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void updateDownloadsWithProgressAndRefusesAnApkNotSignedLikeTheApp() {
        // Starting main checks for a version. The backend's seed offers one, so the update dialog
        // shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // A visible negative button marks the update as optional.
        assertEquals(View.VISIBLE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.downing), shadowOf(progress).getTitle());
        assertFalse(progress.isShowing());
        File[] apks = main.getCacheDir().listFiles();
        // The download leaves one file of 20480 bytes in the cache directory.
        assertEquals(1, apks.length);
        assertEquals(20480, apks[0].length());
        // The loop drains every started intent. None of them is an ACTION_VIEW install request,
        // and the netError toast is shown instead.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
        }
        assertEquals(main.getString(R.string.netError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateAsksWithOneButtonOnly() throws Exception {
        ((JsonObject) backendField("seed")).getAsJsonObject("version").addProperty("must", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(View.GONE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // A forced update has no negative button and can't be dismissed.
        assertFalse(shadowOf(ask).isCancelable());
    }

    @Test
    public void flagOfANewIntentOpensThatScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HouseSucceedActivity done = Robolectric.buildActivity(HouseSucceedActivity.class).setup().get();
        // Back on the success screen starts an intent aimed at a singleTask activity.
        done.onBackPressed();
        Intent back = shadowOf(done).getNextStartedActivity();
        ActivityInfo info = app.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // The intent is delivered to the running main as a new intent. Main then starts the screen
        // whose class is in the flag extra.
        main.newIntent(back);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyFaBuHouseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyFaBuHouseActivity.class, next.getSerializableExtra("flag"));
    }

    private static void assertOpensMain(Activity from) {
        // The source screen must also be finishing, so back does not return to it.
        assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static int image(View page) {
        ImageView view = (ImageView) page.findViewById(R.id.splashImageView);
        // Gives the resource id the page's image drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Object backendField(String name) throws Exception {
        // Private fields are read from the running backend instance.
        Field field = StubBackend.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(TestRentingApplication.backend);
    }

    private static JsonObject backendUser() throws Exception {
        synchronized (TestRentingApplication.backend) {
            // The users map is read while holding the backend object's lock. User 10001 is the one
            // TestSupport.signIn stores.
            return ((Map<String, JsonObject>) backendField("users")).get("10001");
        }
    }
}
