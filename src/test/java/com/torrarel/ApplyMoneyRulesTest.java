/*
 * Robolectric tests for the rules around applications and withdrawals. Each test changes backend
 * state directly through ApplyMoneyTest.api, as the other party would, then checks how the app's
 * screens react. pull stands in for the refresh gesture after such a change, and toast reads the
 * latest toast. next, rowButton and confirm come from ApplyMoneyTest. The stub backend starts with
 * owner 10001, house 20001, and a 500.00 balance for 10001.
 */
package com.torrarel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrarel.activity.apply.MyApplyActivity;
import com.torrarel.activity.set.FeedbackActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.torrarel.ApplyMoneyTest.api;
import static com.torrarel.ApplyMoneyTest.confirm;
import static com.torrarel.ApplyMoneyTest.next;
import static com.torrarel.ApplyMoneyTest.rowButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyMoneyRulesTest {
    /**
     * Owner of house 20001, the user the tenant applies to. It is also the account whose card and
     * funds the withdrawal tests use.
     */
    static final String OWNER = "10001";

    /**
     * A drag from y 10 to y 600 over 50 ms, with no move events in between. The tests use it to
     * make a list reload after a backend change, and settle afterwards so the reload has finished.
     */
    static void pull(View list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 600, 0));
        TestSupport.settle();
    }

    /**
     * String.valueOf turns a missing toast into "null", so the contains checks fail with a
     * readable message instead of a NullPointerException.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the row button through each status. It shows c8 once the owner confirms, c9 after the
     * tenant accepts the dialog, c10 after the owner returns the deposit, and c11 after the tenant
     * rates the owner.
     */
    @Test
    public void buttonStatusDecidesTheRowAction() throws IOException {
        String applyId = ApplyMoneyTest.tenantApplies();
        api("/house/confirmApply", "userId", OWNER, "applyId", applyId);
        MyApplyActivity a = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        TestSupport.settle();
        View list = a.findViewById(R.id.recyclerView);
        assertEquals(a.getString(R.string.c8), rowButton(a).getText().toString());
        rowButton(a).performClick();
        TestSupport.settle();
        // The confirm dialog shows the application's amount, 6000.00.
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("6000.00"));
        confirm();
        assertEquals(a.getString(R.string.c9), rowButton(a).getText().toString());
        assertFalse(rowButton(a).isEnabled());

        // Owner side, done directly on the backend; the screen sees it only after a pull.
        api("/house/operationReturnDeposit", "userId", OWNER, "applyId", applyId, "houseId", "20001");
        pull(list);
        assertEquals(a.getString(R.string.c10), rowButton(a).getText().toString());
        // Only the c10 state is enabled. It opens feedback carrying house 20001 and the owner as
        // the other party.
        assertTrue(rowButton(a).isEnabled());
        rowButton(a).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("20001", feedback.getStringExtra("houseId"));
        assertEquals(OWNER, feedback.getStringExtra("otherId"));

        api("/house/operationEvaluate", "userId", ApplyMoneyTest.TENANT, "houseId", "20001", "otherId", OWNER, "score", "5");
        pull(list);
        assertEquals(a.getString(R.string.c11), rowButton(a).getText().toString());
        assertFalse(rowButton(a).isEnabled());

        ((RecyclerView) list).getChildAt(0).findViewById(R.id.delete).performClick();
        TestSupport.settle();
        // Deleting the row empties both the screen's list and the backend's record of the tenant's
        // applications.
        assertEquals(0, ((RecyclerView) list).getAdapter().getItemCount());
        assertEquals(0, api("/house/getMyApply", "userId", ApplyMoneyTest.TENANT).getAsJsonArray("data").size());
    }

    @Test
    public void rowOfAHouseWithoutImagesIsShown() throws IOException {
        ApplyMoneyTest.tenantApplies();
        // Adds a house with every other listing field but no image fields. Its row must still show
        // the address in the tenant's list.
        String house = api("/house/add", "userId", OWNER, "rentTypeId", "1", "timeTypeId", "1", "floor", "2", "cityId", "1",
                "districtId", "11", "address", "7 Bare Road", "bedroom", "1", "bathroom", "1", "area", "30", "rent", "3000",
                "deposit", "3000", "longitude", "121.4", "latitude", "31.2", "tags[0]", "Quiet").getAsJsonObject("data").get("id").getAsString();
        api("/house/operationApply", "userId", ApplyMoneyTest.TENANT, "houseId", house, "occupyTime", "2030-01-01", "quitTime", "2030-02-01");
        MyApplyActivity a = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        TestSupport.settle();
        assertTrue(TestSupport.texts(a.findViewById(R.id.recyclerView)).contains("7 Bare Road"));
    }

    @Test
    public void recordsLoadPageByPage() throws IOException {
        TestSupport.signIn();
        // Requests a type 2 code, then uses it to save an alipay account for the owner.
        api("/tools/authCode", "phone", ApplyMoneyTest.PHONE, "type", "2");
        api("/user/addCard", "userId", OWNER, "type", "2", "account", "demo@pay", "name", "Demo",
                "code", TestRentingApplication.backend.authCode(ApplyMoneyTest.PHONE));
        String cardId = api("/user/getCard", "userId", OWNER).getAsJsonObject("data").getAsJsonObject("alipay").get("id").getAsString();
        // Withdrawals of 1 to 21 sum to 231, and each one becomes a record.
        for (int i = 1; i <= 21; i++) {
            api("/user/operationWithdrawals", "userId", OWNER, "cardId", cardId, "amount", "" + i);
        }
        MoneyManageActivity m = Robolectric.buildActivity(MoneyManageActivity.class).setup().get();
        TestSupport.settle();
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recyclerView);
        // A refresh and a load-more tried while offline must not break later paging. The list is
        // scrolled back to the top before going online.
        TestSupport.offline(true);
        pull(list);
        list.scrollBy(0, 100000);
        TestSupport.settle();
        list.scrollBy(0, -100000);
        TestSupport.offline(false);
        for (int pages = 1; pages <= 3; pages++) {
            // Ten records per page: 10, then 20, then 21 once the last page holds a single record.
            assertEquals(Math.min(21, pages * 10), list.getAdapter().getItemCount());
            list.scrollBy(0, 100000);
            TestSupport.settle();
        }
        // 500.00 - 231 = 269.00.
        assertEquals("￥269.00", ((TextView) m.findViewById(R.id.money)).getText().toString());
    }

    /**
     * Both withdrawal forms stop on bad input without starting a screen, and the balance stays
     * 500.00.
     */
    @Test
    public void withdrawalFormsCheckTheirInput() throws IOException {
        TestSupport.signIn();
        UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.setPhoneNumber(ApplyMoneyTest.PHONE);
        // The prefix is stored here without a leading +, unlike in withdrawToNewBankCard.
        prefs.setUserPrefix("86");
        TiXianActicity choose = Robolectric.buildActivity(TiXianActicity.class).setup().get();
        TestSupport.settle();
        choose.findViewById(R.id.alipay_rl).performClick();
        AddAccountActivity add = next(choose, AddAccountActivity.class);
        ((TextView) add.findViewById(R.id.zhifubao_name)).setText("Demo");
        add.findViewById(R.id.next_btn).performClick();
        AuthCodeActivity code = next(add, AuthCodeActivity.class);
        code.findViewById(R.id.next_btn).performClick();
        // No code typed yields string l20.
        assertEquals(code.getString(R.string.l20), toast());
        ((TextView) code.findViewById(R.id.authCode_edit)).setText(TestRentingApplication.backend.authCode(ApplyMoneyTest.PHONE));
        code.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        // With a code but no account typed, the refusal mentions the account and nothing is
        // started.
        assertTrue(toast(), toast().contains("account"));
        assertNull(shadowOf(code).getNextStartedActivity());

        // Saves the account directly, so the second half starts with an alipay card already on
        // file.
        api("/user/addCard", "userId", OWNER, "type", "2", "account", "demo@pay", "name", "Demo",
                "code", TestRentingApplication.backend.authCode(ApplyMoneyTest.PHONE));
        choose = Robolectric.buildActivity(TiXianActicity.class).setup().get();
        TestSupport.settle();
        choose.findViewById(R.id.alipay_rl).performClick();
        // With a saved card, the alipay entry skips account setup and opens the withdrawal form
        // filled with that account.
        TiXianBankCardActivity withdraw = next(choose, TiXianBankCardActivity.class);
        assertEquals("demo@pay", ((TextView) withdraw.findViewById(R.id.ali_account)).getText().toString());
        // An empty amount, then 500.01, one cent over the 500.00 balance. Each must produce a
        // toast containing the matching word.
        String[][] cases = {{"", "amount"}, {"500.01", "balance"}};
        for (String[] c : cases) {
            ((TextView) withdraw.findViewById(R.id.money)).setText(c[0]);
            withdraw.findViewById(R.id.next_btn).performClick();
            TestSupport.settle();
            assertTrue(toast(), toast().contains(c[1]));
            assertNull(shadowOf(withdraw).getNextStartedActivity());
        }
        assertEquals("500.00", api("/user/getMyFund", "userId", OWNER).getAsJsonObject("data").get("balance").getAsString());
    }
}
