/*
 * Robolectric tests for the tenant's application list and for a withdrawal to a new bank card,
 * plus helpers that ApplyMoneyRulesTest reuses. api posts straight to the stub backend.
 * tenantApplies and apply create the data. fromMine and next move the app from screen to screen by
 * popping started intents. rowButton and confirm act on the top list row and the latest dialog.
 * The screens' amounts come from the backend's data: house 20001 asks ￥6000.00 and user 10001
 * holds ￥500.00.
 */
package com.torrarel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.apply.MyApplyActivity;
import com.torrarel.activity.tixian.AddAccountActivity;
import com.torrarel.activity.tixian.AuthCodeActivity;
import com.torrarel.activity.tixian.MoneyManageActivity;
import com.torrarel.activity.tixian.TiXianActicity;
import com.torrarel.activity.tixian.TiXianBankCardActivity;
import com.torrarel.sp.UserInfoPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyMoneyTest {
    /**
     * TENANT is the id the first registration receives. PHONE belongs to user 10001 and is used to
     * fetch codes for that account.
     */
    static final String TENANT = "30001", PHONE = "13800000000";

    /** Posts a form straight to the stub backend, as another user of the service would; returns its reply. */
    static JsonObject api(String path, String... kv) throws IOException {
        // Builds key=value& pairs from alternating arguments. Only values are URL-encoded, and a
        // trailing & is left, so ("a", "x y") gives a=x+y&. An odd count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        // Uses the backend's own port with /api prefixed, going around the app's OkHttpClient and
        // its renting.server rewrite.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestRentingApplication.backend.port() + "/api" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next return the whole body. An error status makes
            // getInputStream throw IOException, and the body must parse as a JSON object.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Registers tenant 30001, who applies for the demo house of user 10001; the app is signed in as the tenant. */
    static String tenantApplies() throws IOException {
        // Requests a type 1 code for the new phone and registers with it; the first registration
        // becomes 30001.
        api("/tools/authCode", "phone", "13900000001", "type", "1");
        api("/user/register", "phone", "13900000001", "password", "123456", "name", "Tina",
                "authCode", TestRentingApplication.backend.authCode("13900000001"));
        TestSupport.signIn();
        // signIn is followed by overriding the stored id, so the app then acts as the tenant.
        UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication()).setUserId(TENANT);
        return apply();
    }

    static String apply() throws IOException {
        // Applies for house 20001 over a fixed stay and returns the applyId from the reply's data.
        return api("/house/operationApply", "userId", TENANT, "houseId", "20001", "occupyTime", "2030-01-01",
                "quitTime", "2030-06-30").getAsJsonObject("data").get("applyId").getAsString();
    }

    /** Opens the mine tab of MainActivity and taps one of its entries; returns the screen it opens. */
    static <T extends Activity> T fromMine(int entry, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.btn_user).performClick();
        TestSupport.settle();
        main.findViewById(entry).performClick();
        return next(main, screen);
    }

    /**
     * Pops the next started intent and checks its target class. It then builds that screen from
     * the intent so its extras arrive. It throws if nothing was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.settle();
        return a;
    }

    static Button rowButton(Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // getChildAt(0) is the topmost laid-out row, not adapter position 0. Callers therefore
        // scroll the list back to the top before using it.
        return (Button) list.getChildAt(0).findViewById(R.id.btn1);
    }

    /**
     * Assumes the latest dialog is a support AlertDialog, clicks its positive button, then
     * settles.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /**
     * Thirteen applications make two pages of ten, listed newest first.
     */
    @Test
    public void myApplicationsListAndCancel() throws IOException {
        String applyId = tenantApplies();
        for (int i = 0; i < 12; i++) {
            // 12 earlier applications, refunded, so that a second page loads
            api("/house/applyReturnDeposit", "userId", TENANT, "applyId", applyId);
            api("/house/operationReturnDeposit", "userId", "10001", "applyId", applyId, "houseId", "20001");
            // Each round, the tenant asks for the deposit back, the owner returns it, and the
            // tenant applies again. applyId ends as the newest one.
            applyId = apply();
        }
        MyApplyActivity a = fromMine(R.id.shenqing_rl, MyApplyActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        String texts = TestSupport.texts(row);
        // The top row is the newest application, showing the house address, ￥6000.00 and the quit
        // date, with label c7.
        assertTrue(texts, texts.contains("88 Demo Road") && texts.contains("￥6000.00") && texts.contains("2030-06-30"));
        assertEquals(a.getString(R.string.c7), rowButton(a).getText().toString());
        row.findViewById(R.id.btn2).performClick();
        String url = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        // btn2 opens a URL carrying the house, the stay dates and the newest applyId, which
        // confirms newest-first order.
        assertTrue(url, url.contains("houseId=20001&occupyTime=2030-01-01&quitTime=2030-06-30&applyId=" + applyId));
        row.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        // Tapping the row opens the house detail page for house 20001.
        assertEquals("houseDetail.js", detail.getStringExtra("LoadFile"));
        assertEquals("20001", detail.getStringExtra("houseId"));

        // A refresh and a load-more tried while offline, followed by going back online, must still
        // leave paging working.
        TestSupport.offline(true);
        ApplyMoneyRulesTest.pull(list);
        list.scrollBy(0, 100000);
        TestSupport.settle();
        list.scrollBy(0, -100000);
        TestSupport.offline(false);
        list.scrollBy(0, 100000);
        TestSupport.settle();
        // Scrolling to the bottom while online loads page two: 10 + 3 = 13.
        assertEquals(13, list.getAdapter().getItemCount());
        // Back to the top so rowButton reads the newest row.
        list.scrollBy(0, -100000);
        rowButton(a).performClick();
        confirm();
        // Accepting c7's dialog reloads the first page of 10 items, and the top row becomes c9,
        // disabled.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.c9), rowButton(a).getText().toString());
        assertFalse(rowButton(a).isEnabled());
    }

    @Test
    public void withdrawToNewBankCard() {
        // Starting from ￥500.00, adds a new bank card with a code and withdraws 120. That leaves
        // ￥380.00 and a -120.00 record.
        TestSupport.signIn();
        UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.setPhoneNumber(PHONE);
        // The prefix is stored here with a leading +.
        prefs.setUserPrefix("+86");
        MoneyManageActivity money = fromMine(R.id.money_manage, MoneyManageActivity.class);
        assertEquals("￥500.00", ((TextView) money.findViewById(R.id.money)).getText().toString());

        money.findViewById(R.id.tixian_btn).performClick();
        TiXianActicity choose = next(money, TiXianActicity.class);
        choose.findViewById(R.id.bankcard_rl).performClick();
        AddAccountActivity add = next(choose, AddAccountActivity.class);
        ((TextView) add.findViewById(R.id.card_edit)).setText("6222000011112222");
        ((TextView) add.findViewById(R.id.card_name)).setText("Demo");
        ((TextView) add.findViewById(R.id.card_black)).setText("ICBC");
        add.findViewById(R.id.next_btn).performClick();
        AuthCodeActivity code = next(add, AuthCodeActivity.class);
        ((TextView) code.findViewById(R.id.authCode_edit)).setText(TestRentingApplication.backend.authCode(PHONE));
        code.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        // Once the code is accepted, the withdrawal form opens already showing the new card
        // number.
        TiXianBankCardActivity withdraw = next(code, TiXianBankCardActivity.class);
        assertEquals("6222000011112222", ((TextView) withdraw.findViewById(R.id.card_account)).getText().toString());
        ((TextView) withdraw.findViewById(R.id.money)).setText("120");
        withdraw.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        // A successful withdrawal returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());

        // A fresh MoneyManageActivity reloads the balance: 500.00 - 120 = 380.00.
        MoneyManageActivity after = Robolectric.buildActivity(MoneyManageActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("￥380.00", ((TextView) after.findViewById(R.id.money)).getText().toString());
        assertTrue(TestSupport.texts(after.findViewById(R.id.recyclerView)).contains("-120.00"));
    }
}
