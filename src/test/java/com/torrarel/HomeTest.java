/*
 * End-to-end Robolectric checks of the home page, the city picker, the language switch, the
 * explore list, the article page, sign-up and payment. They also hold the static helpers that
 * HomeRulesTest imports. open builds an activity through setup and then calls TestSupport.settle,
 * so data loaded in the background is on screen before any assertion. Server URLs come from the
 * renting.server system property through origin(). signUp and pickDateAndTime chain these helpers
 * to reach the sign-up screen as a user would.
 */
package com.torrarel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pingplusplus.android.PaymentActivity;
import com.torrarel.activity.HomeDesActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.SplashActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.house.ArticlePayActivity;
import com.torrarel.activity.house.BaoMingActivity;
import com.torrarel.activity.house.HouseWebActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.login.RegisterActivity;
import com.torrarel.bean.GetTicketInfoBean;
import com.torrarel.fragment.HomeFragment;
import com.torrarel.sp.UserInfoPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page, find a house, language switch, explore list, article, sign-up and pay. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume until it is visible, so its
        // views exist and can be found.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    static Intent next(Activity activity) {
        // Each call takes one intent off the queue of started activities, so a second call returns
        // the next one or null; eventSignUpAppliesAndPaysUnpaid relies on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String origin() {
        return System.getProperty("renting.server");
    }

    static View section(Activity main, int index) {
        // The section index is a child position in all_list; row reads the horizontal RecyclerView
        // inside that section.
        return ((LinearLayout) main.findViewById(R.id.all_list)).getChildAt(index);
    }

    static RecyclerView row(Activity main, int index) {
        return (RecyclerView) section(main, index).findViewById(R.id.recyclerView);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static HouseWebActivity article(String articleId) {
        // The page URL ends in /index/article; the article id goes as a separate extra, and the
        // page appends it as id= when it loads.
        return open(HouseWebActivity.class, new Intent()
                .putExtra("url", origin() + "/index/article").putExtra("articleId", articleId));
    }

    /** The sign-up screen's intent as the article page builds it. */
    static Intent signUp(String articleId) {
        // When nobody is signed in, the button leads to phone login instead, so callers must call
        // TestSupport.signIn first to get the sign-up intent.
        HouseWebActivity web = article(articleId);
        web.findViewById(R.id.next_btn).performClick();
        return next(web);
    }

    static void pickDateAndTime(Activity activity) {
        // Clicking the time row shows a DatePickerDialog. Confirming it posts the
        // TimePickerDialog, which only appears after the main looper idles. Both are confirmed
        // with their default values.
        activity.findViewById(R.id.time_rl).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePageFillsBackgroundCitiesAndSections() {
        MainActivity main = open(MainActivity.class, null);
        // The background is checked through its controller's string form, which includes the image
        // URI.
        assertTrue(String.valueOf(((SimpleDraweeView) main.findViewById(R.id.home_bg))
                .getController()).contains(origin() + "/img/home-bg.png"));
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
        // Two cities are loaded, and the first one, Shanghai, sets HomeFragment.cityId to "1".
        assertEquals(2, spinner.getAdapter().getCount());
        assertTrue(TestSupport.texts(spinner).contains("Shanghai"));
        assertEquals("1", HomeFragment.cityId);
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.all_list)).getChildCount());
        assertEquals("City events", text(section(main, 0).findViewById(R.id.title)));
        assertEquals("Renting guide", text(section(main, 1).findViewById(R.id.title)));
        assertEquals(3, row(main, 0).getAdapter().getItemCount());
        assertEquals("Weekend book club", text(row(main, 0).getChildAt(0).findViewById(R.id.title)));
    }

    @Test
    public void findHouseOpensHouseListForChosenCity() {
        MainActivity main = open(MainActivity.class, null);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1);
        main.findViewById(R.id.find_house_text_bg).performClick();
        WeexActicity weex = open(WeexActicity.class, next(main));
        // The Weex page's first child shows the loaded bundle and its query, which is what the
        // assertion searches.
        String page = text(((ViewGroup) weex.findViewById(R.id.rootView)).getChildAt(0));
        assertTrue(page, page.contains("file://houseList.js") && page.contains("cityId=2"));
    }

    @Test
    public void languageSwitchesRestartTheAppInTheOtherLanguage() {
        // Each switch toggles the language: English to Chinese here, back to English from the
        // login screen, then Chinese again from the register screen.
        MainActivity main = open(MainActivity.class, null);
        assertEquals("Find a house", text(main.findViewById(R.id.find_house_text_bg)));
        main.findViewById(R.id.change_language_btn).performClick();
        restart(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("zh", UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication()).getLanguage());
        SplashActivity splash = open(SplashActivity.class, next(main));
        View page = ((ViewGroup) splash.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals("立即体验", text(page.findViewById(R.id.next_btn)));
        // In Chinese, the splash pager's first page shows the s01 image.
        assertEquals(R.mipmap.s01, shadowOf(((ImageView) page.findViewById(R.id.splashImageView)).getDrawable()).getCreatedFromResId());

        PhoneLoginActivity login = open(PhoneLoginActivity.class, null);
        restart(login.findViewById(R.id.switch_language));
        main = open(MainActivity.class, next(login));
        assertEquals("Find a house", text(main.findViewById(R.id.find_house_text_bg)));

        RegisterActivity register = open(RegisterActivity.class, null);
        restart(register.findViewById(R.id.switch_language));
        main = open(MainActivity.class, next(register));
        assertEquals("找房", text(main.findViewById(R.id.find_house_text_bg)));
    }

    /** Clicks a language switch, which starts the app anew, kills the process and exits (stopped here). */
    private static void restart(View button) {
        // Kills recorded by earlier calls are cleared so that wasKilled below reflects only this
        // click.
        ShadowProcess.clearKilledProcesses();
        SecurityManager old = System.getSecurityManager();
        // While this manager is installed, System.exit throws a SecurityException that names the
        // status instead of ending the test JVM. checkPermission is emptied so that every other
        // check, including putting the old manager back, succeeds.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // The exit exception may reach here directly or wrapped by the click or looper
            // machinery, so both the exception and its cause are searched for status 0.
            exited = String.valueOf(e).contains("exit 0") || String.valueOf(e.getCause()).contains("exit 0");
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests run
            // with a normal exit.
            System.setSecurityManager(old);
        }
        assertTrue(exited && ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A finger dragged over the view from y0 to y1, as a user makes it. */
    static void drag(View view, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, y0}, {MotionEvent.ACTION_MOVE, (y0 + y1) / 2}, {MotionEvent.ACTION_UP, y1}}) {
            // x stays at 100 and each event's time is 50 ms after the previous one; for y0 300 and
            // y1 1000 the move lands at 650.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], 100, e[1], 0));
        }
        TestSupport.settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void exploreListPagesWithRefreshAndLoadMore() {
        MainActivity main = open(MainActivity.class, null);
        section(main, 0).findViewById(R.id.more_rl).performClick();
        HomeDesActivity des = open(HomeDesActivity.class, next(main));
        XRecyclerView list = (XRecyclerView) des.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // While the network is offline, both a refresh and a load-more fail, and the list must
        // keep its first 4 rows.
        TestSupport.offline(true);
        drag(list, 300, 1000);
        drag(list, 900, 300);
        TestSupport.offline(false);
        assertEquals(4, list.getAdapter().getItemCount());
        drag(list, 900, 300);
        // The next page adds 2 rows (4→6); a further load-more adds nothing, and a refresh resets
        // the list to the first page's 4.
        assertEquals(6, list.getAdapter().getItemCount());
        drag(list, 900, 300);
        assertEquals(6, list.getAdapter().getItemCount());
        drag(list, 300, 1000);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void articlePageLoadsSharesAndOpensSignUp() {
        TestSupport.signIn();
        MainActivity main = open(MainActivity.class, null);
        row(main, 0).getChildAt(0).findViewById(R.id.image).performClick();
        HouseWebActivity web = open(HouseWebActivity.class, next(main));
        // The expected URL has the signed-in user 10001 appended to the article id.
        String url = origin() + "/index/article?id=101&userId=10001&lang=2";
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webViews)).getLastLoadedUrl());

        web.findViewById(R.id.share_btn).performClick();
        // Share item 1 starts a chooser, and the real send intent is wrapped inside it as
        // EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent send = next(web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Weekend book club", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text ends with the page URL and a from=App marker on a new line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url + "&from=App"));

        web.findViewById(R.id.next_btn).performClick();
        Intent signUp = next(web);
        assertEquals(BaoMingActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("101", signUp.getStringExtra("articleId"));
        // The ticket bean reaches the sign-up screen as a Serializable extra with its place count
        // of 10.
        assertEquals(10, ((GetTicketInfoBean) signUp.getSerializableExtra("infoBean")).getNumber());
    }

    @Test
    public void eventSignUpAppliesAndPaysUnpaid() {
        TestSupport.signIn();
        BaoMingActivity signUp = open(BaoMingActivity.class, signUp("101"));
        assertEquals("Book club ticket", text(signUp.findViewById(R.id.text)));
        pickDateAndTime(signUp);
        ((EditText) signUp.findViewById(R.id.person_num)).setText("2");
        signUp.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        ArticlePayActivity pay = open(ArticlePayActivity.class, next(signUp));
        // Two people were entered above, and the pay screen must show ￥100.00.
        assertEquals("￥100.00", text(pay.findViewById(R.id.money_text)));
        ((CheckBox) pay.findViewById(R.id.ali_pay)).setChecked(true);
        pay.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        ShadowActivity.IntentForResult r = shadowOf(pay).getNextStartedActivityForResult();
        // The payment screen is built from the recorded intent, and its result is fed back to the
        // pay screen as onActivityResult would deliver it.
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, r.intent).setup().get();
        shadowOf(pay).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // After the failed payment, exactly one more PaymentActivity start is queued, and nothing
        // follows it.
        assertEquals(PaymentActivity.class.getName(), next(pay).getComponent().getClassName());
        assertNull(next(pay));
    }
}
