/*
 * Robolectric tests that drive the mine tab and the screens reached from it or from the apply
 * flow, against the stub backend that TestRentingApplication runs. The static helpers api, newUser
 * and applied post forms straight to that backend to build state: a registered tenant, and that
 * tenant's application for house 20001. Each test then builds activities, clicks views and checks
 * started intents, toasts, stored preferences or backend data. TestSupport.settle follows any
 * click that sends a request, so replies are handled before the assertions run. The preferences
 * helper and the backend are shared by the helpers and the tests.
 */
package com.torrarel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.WebActivity;
import com.torrarel.activity.apply.MyApplyActivity;
import com.torrarel.activity.house.YouHuiTicketActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.qianyue.ContractDesActivity;
import com.torrarel.activity.qianyue.QianYueActivity;
import com.torrarel.activity.set.BindEmailActivity;
import com.torrarel.activity.set.BindNewPhoneActivity1;
import com.torrarel.activity.set.ChangePasswordActivity;
import com.torrarel.activity.set.FeedbackActivity;
import com.torrarel.activity.set.SetingActivity;
import com.torrarel.network.HttpRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.weexmodule.UpdateUserInfoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.Request;
import stubserver.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and the screens it and the apply flow open. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Tests write the signed-in user id and the language through this helper before they build an
     * activity, so the screen reads them on creation.
     */
    private static UserInfoPreUtils prefs() {
        return UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Posts a form straight to the stub backend (set-up only) and returns its data. */
    static JsonObject api(String path, String... kv) throws IOException {
        // kv alternates keys and values, so an odd count throws at kv[i + 1]. For example,
        // ("phone", "1", "type", "2") adds phone=1 and type=2.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + TestRentingApplication.backend.port() + "/api" + path)
                .post(form.build()).build();
        // The app's own OkHttp client runs the call synchronously, so the reply is complete before
        // set-up goes on.
        JsonObject reply = JsonParser.parseString(HttpRequest.getOkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
        // A reply whose ret is false fails the test here, with the whole reply as the message, so
        // a set-up error is not mistaken for a failure of the screen under test.
        assertTrue(reply.toString(), reply.get("ret").getAsBoolean());
        // The result is null when data is missing or is not an object, so callers may read fields
        // only from endpoints that return an object.
        return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
    }

    /** Registers a tenant without profile or houses and returns its id. */
    static String newUser() throws IOException {
        // The code must be requested first, so the backend holds one for this phone when register
        // asks for it through authCode.
        api("/tools/authCode", "phone", "13900000001", "type", "1");
        return api("/user/register", "phone", "13900000001", "password", "123456", "name", "Tenant",
                "authCode", TestRentingApplication.backend.authCode("13900000001")).get("id").getAsString();
    }

    /** The tenant's application for the seeded house 20001; returns {tenantId, applyId}. */
    static String[] applied() throws IOException {
        String tenant = newUser();
        // These dates are the ones the apply flow sends in
        // onlineSigningAppliesAndOpensMyApplications.
        String applyId = api("/house/operationApply", "userId", tenant, "houseId", "20001",
                "occupyTime", "2030-01-01", "quitTime", "2030-06-01").get("applyId").getAsString();
        // Callers read the tenant id from index 0 and the application id from index 1.
        return new String[]{tenant, applyId};
    }

    /**
     * setup runs create, start and resume. The click then switches to the user tab, and settle
     * lets its data load before any field is read.
     */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_user).performClick();
        TestSupport.settle();
        return main;
    }

    /**
     * Returns null if the click started nothing. Reading the intent also removes it from the
     * shadow's queue.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mineTabShowsUserHeaderReleaseHintAndProfileText() throws IOException {
        // The registered name "Tenant" is what the header should show.
        prefs().setUserId(newUser());
        MainActivity main = mineTab();
        assertEquals("Tenant", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabu_info).getVisibility());
        // A tenant registered without a profile gets the R.string.a61 text.
        assertEquals(main.getString(R.string.a61), ((TextView) main.findViewById(R.id.person_text)).getText().toString());
    }

    @Test
    public void mineEntriesLoggedOutAskForLogin() {
        // No user id is stored here, so every entry takes the logged-out path.
        MainActivity main = mineTab();
        for (int id : new int[]{R.id.fabu_house, R.id.shenqing_rl, R.id.money_manage, R.id.set_rl, R.id.ticket_rl, R.id.header_rl, R.id.data_rl}) {
            // Resetting before each click means the assertion sees this click's toast, not one
            // left over from the entry before.
            ShadowToast.reset();
            Intent next = click(main, id);
            assertEquals(main.getString(R.string.a27), ShadowToast.getTextOfLatestToast());
            assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
            // The queue was drained by click, so null here shows that each entry started exactly
            // one activity.
            assertTrue(shadowOf(main).getNextStartedActivity() == null);
        }
    }

    @Test
    public void qaPageLoadsQuestionPageForLanguage() {
        // With the default language the page is asked for with lang=2. After zh is stored, it is
        // asked for with lang=1.
        Intent intent = click(mineTab(), R.id.q_a);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webViews)).getLastLoadedUrl().endsWith("/index/app/question?lang=2"));
        // The language is read when the activity is created, so the screen is rebuilt from the
        // same intent.
        prefs().setLanguage("zh");
        web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webViews)).getLastLoadedUrl().endsWith("/index/app/question?lang=1"));
        // Once activity checking is on, starting an intent that no activity handles throws. The
        // assertion therefore shows that the client consumes an unknown scheme itself and returns
        // true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView view = (WebView) web.findViewById(R.id.webViews);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nohandler://page"));
    }

    @Test
    public void settingsRowsOpenFormsAndLogOut() {
        // The signed-in user is 10001, as the IM user check below confirms.
        TestSupport.signIn();
        Intent intent = click(mineTab(), R.id.set_rl);
        SetingActivity set = Robolectric.buildActivity(SetingActivity.class, intent).setup().get();
        assertEquals(ChangePasswordActivity.class.getName(), click(set, R.id.change_password).getComponent().getClassName());
        assertEquals(BindNewPhoneActivity1.class.getName(), click(set, R.id.bind_phone).getComponent().getClassName());
        assertEquals(BindEmailActivity.class.getName(), click(set, R.id.bind_email).getComponent().getClassName());
        assertEquals("10001", RongIM.getInstance().getCurrentUserId());
        // Logout empties the stored user id, clears the IM user and finishes the settings screen.
        set.findViewById(R.id.logout).performClick();
        assertEquals("", prefs().getUsetId());
        assertTrue(RongIM.getInstance().getCurrentUserId() == null);
        assertTrue(set.isFinishing());
    }

    @Test
    public void evaluationSendsRatingAndText() throws Exception {
        String[] apply = applied();
        // Owner 10001 confirms the tenant's application and returns the deposit before the
        // feedback screen opens for that tenant.
        api("/house/confirmApply", "userId", "10001", "applyId", apply[1]);
        api("/house/operationReturnDeposit", "userId", "10001", "applyId", apply[1], "houseId", "20001");
        TestSupport.signIn();
        // otherId is the tenant being rated.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent().putExtra("houseId", "20001").putExtra("otherId", apply[0])).setup().get();
        ((RatingBar) feedback.findViewById(R.id.rc_rating_bar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.content)).setText("Quiet tenant");
        feedback.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        assertTrue(feedback.isFinishing());
        // The private evaluations field is read by reflection. Its string form is matched as JSON,
        // so the key order otherId, score, content must hold, and the rating appears as the float
        // 4.0.
        Field evaluations = StubBackend.class.getDeclaredField("evaluations");
        evaluations.setAccessible(true);
        String stored = evaluations.get(TestRentingApplication.backend).toString();
        assertTrue(stored, stored.contains("\"otherId\":\"" + apply[0] + "\",\"score\":4.0,\"content\":\"Quiet tenant\""));
    }

    @Test
    public void contractShowsPageAndOwnerConfirms() throws IOException {
        String[] apply = applied();
        TestSupport.signIn();
        // The url has no port. It is only compared with what the WebView loaded.
        String url = "http://127.0.0.1/index/app/contract?applyId=" + apply[1];
        // isShow 0 hides the confirm button. isShow 2, with an applyId, shows it, and the click
        // makes the screen finish once the reply arrives.
        ContractDesActivity viewOnly = Robolectric.buildActivity(ContractDesActivity.class,
                new Intent().putExtra("url", url).putExtra("isShow", 0)).setup().get();
        assertEquals(View.GONE, viewOnly.findViewById(R.id.next_btn).getVisibility());
        ContractDesActivity contract = Robolectric.buildActivity(ContractDesActivity.class,
                new Intent().putExtra("url", url).putExtra("isShow", 2).putExtra("applyId", apply[1])).setup().get();
        assertEquals(url, shadowOf((WebView) contract.findViewById(R.id.webView)).getLastLoadedUrl());
        contract.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        assertTrue(contract.isFinishing());
    }

    /**
     * The month is zero-based, as in DatePickerDialog.updateDate, so 0 and 5 give January and
     * June. Idling the main looper runs the callbacks the positive button posts, so the chosen
     * date is set before the next step.
     */
    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlineSigningAppliesAndOpensMyApplications() throws IOException {
        prefs().setUserId(newUser());
        // There is no activity here, so the intent started by openURL is read from the
        // application's shadow.
        new UpdateUserInfoModule().openURL("{\"online\":\"qianyue\",\"houseId\":\"20001\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QianYueActivity qianYue = Robolectric.buildActivity(QianYueActivity.class, intent).setup().get();
        pickDate(qianYue, R.id.occupyTime, 2030, 0, 1);
        pickDate(qianYue, R.id.quitTime, 2030, 5, 1);
        // The click sends the application. After settle, the screen opens MyApplyActivity with the
        // house id and both dates formatted as yyyy-MM-dd.
        qianYue.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        Intent next = shadowOf(qianYue).getNextStartedActivity();
        assertEquals(MyApplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("houseId"));
        assertEquals("2030-01-01", next.getStringExtra("occupyTime"));
        assertEquals("2030-06-01", next.getStringExtra("quitTime"));
    }

    @Test
    public void couponsListed() {
        TestSupport.signIn();
        Intent intent = click(mineTab(), R.id.ticket_rl);
        YouHuiTicketActivity tickets = Robolectric.buildActivity(YouHuiTicketActivity.class, intent).setup().get();
        TestSupport.settle();
        // The coupon name and its count must appear next to each other in the list's rendered
        // text.
        String shown = TestSupport.texts(tickets.findViewById(R.id.recyclerView));
        assertTrue(shown, shown.contains("Welcome viewing coupon\n2人"));
    }
}
