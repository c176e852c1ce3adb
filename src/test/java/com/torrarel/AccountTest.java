/*
 * Robolectric tests that drive the account screens through their views against the stub backend.
 * They check toasts, started activities and what UserInfoPreUtils stored. Small helpers start a
 * screen, type into an EditText, click and settle, and read the class of the next started
 * activity; logIn chains them. The tests rely on the backend's data: user 10001 with a known phone
 * and password 123456, and the first new registration becoming 30001. Wherever a test reads a code
 * back with backend.authCode, it first taps the screen's get-code button.
 */
package com.torrarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarel.activity.ChooseCountryActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.login.CantGetCodeActivity;
import com.torrarel.activity.login.FindPwdActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.login.RegisterActivity;
import com.torrarel.activity.login.SelecctOperateActivity;
import com.torrarel.bean.UserGetPhonePrefixList;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import io.rong.imkit.RongIM;

import static com.torrarel.TestRentingApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, the after-register choice, find password, country code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Same preferences object the app writes to, so the asserts read what the screens stored.
     */
    private static UserInfoPreUtils prefs() {
        return UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs create, start, resume and visible. TestSupport.settle then runs before the screen
     * is returned, as it does after every click.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        TestSupport.settle();
        return activity;
    }

    /**
     * Casts the view to EditText, so id must name one.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Settling after the click lets the toasts, prefs and started activities it triggers be
     * checked right away.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.settle();
    }

    /**
     * getNextStartedActivity pops the oldest queued intent, so each call sees the next launch. If
     * nothing was queued it returns null and getComponent throws.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the screen so callers can check isFinishing. The tests expect a successful login to
     * finish it and a failed one to keep it open.
     */
    private static PhoneLoginActivity logIn(String phone, String password) {
        PhoneLoginActivity login = start(PhoneLoginActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void logInStoresUserAndConnectsIm() {
        PhoneLoginActivity wrong = logIn("13800000000", "000000");
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        // The stored id and prefix come from the backend's reply. The token starts with im- plus
        // the user id. The IM library reports that same token as its current user id, so login
        // handed the token to it.
        PhoneLoginActivity login = logIn("13800000000", "123456");
        assertTrue(login.isFinishing());
        assertEquals("10001", prefs().getUsetId());
        assertEquals("+86", prefs().getUserPrefix());
        assertTrue(prefs().getIMToken().startsWith("im-10001-"));
        assertEquals(prefs().getIMToken(), RongIM.getInstance().getCurrentUserId());
    }

    @Test
    public void registerWithSmsCodeOpensChoice() {
        RegisterActivity reg = start(RegisterActivity.class);
        // The can't-get-code link is checked only by the class it launches. That screen is then
        // built separately to check its text.
        click(reg, R.id.cantgetcode);
        assertEquals(CantGetCodeActivity.class.getName(), started(reg));
        CantGetCodeActivity cant = start(CantGetCodeActivity.class);
        assertTrue(TestSupport.texts(cant.getWindow().getDecorView()).contains("Can't get the code?"));

        type(reg, R.id.phone_edit, "13900000001");
        // Requesting a code disables the button while its countdown runs. The code is then read
        // back from the backend, which issued it for this phone.
        click(reg, R.id.getAuthCode);
        assertFalse(reg.findViewById(R.id.getAuthCode).isEnabled());
        type(reg, R.id.authCode_edit, backend.authCode("13900000001"));
        type(reg, R.id.name_edit, "New");
        type(reg, R.id.password1_edit, "pw1");
        type(reg, R.id.password2_edit, "pw1");
        // A valid registration shows a toast, opens the after-register choice, finishes itself and
        // stores the new user's id.
        click(reg, R.id.next_btn);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(SelecctOperateActivity.class.getName(), started(reg));
        assertTrue(reg.isFinishing());
        assertEquals("30001", prefs().getUsetId());
        assertEquals(prefs().getIMToken(), RongIM.getInstance().getCurrentUserId());
        // Logging in with the new password shows the account exists on the backend, not just in
        // prefs.
        assertTrue(logIn("13900000001", "pw1").isFinishing());
    }

    /**
     * Drives AuthUtil's static countdown by reflection so the test does not wait out the full
     * count.
     */
    @Test
    public void codeButtonCountsDownAndComesBack() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        TextView button = (TextView) reg.findViewById(R.id.getAuthCode);
        Field countdown = AuthUtil.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        // The target is null because the field is static. The label pattern that follows accepts
        // 50 to 59 seconds left.
        countdown.setInt(null, 60);
        click(reg, R.id.getAuthCode);
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().matches("5\\d秒"));
        // The counter is static: code buttons of earlier tests may still tick it, so it is set
        // to 1 again until this button's own tick reaches 0.
        for (int i = 0; i < 10 && !button.isEnabled(); i++) {
            countdown.setInt(null, 1);
            // Sleeps 1.1 s of real time, then idles the main looper so any tick that fell due
            // runs. Ten tries bound the wait.
            TestSupport.sleep(1100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
        // Once re-enabled, the button shows its original label, string a51.
        assertEquals(reg.getString(R.string.a51), button.getText().toString());
        click(reg, R.id.getAuthCode);
        // A second request shows 50 to 59 again even though the counter had run down. So a click
        // restarts the countdown rather than resuming it.
        assertTrue(button.getText().toString().matches("5\\d秒"));
    }

    @Test
    public void afterRegisterChoiceOpensWeexThroughMain() {
        SelecctOperateActivity choice = start(SelecctOperateActivity.class);
        click(choice, R.id.fabu_house);
        // The intents are recorded in click order, because each getNextStartedActivity call pops
        // one.
        Intent publish = shadowOf(choice).getNextStartedActivity();
        click(choice, R.id.find_house);
        Intent edit = shadowOf(choice).getNextStartedActivity();
        click(choice, R.id.go_main);
        Intent goMain = shadowOf(choice).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), goMain.getComponent().getClassName());
        assertTrue(choice.isFinishing());

        // Keeps the controller rather than the activity, so newIntent can deliver the two recorded
        // intents to this same running MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, goMain).setup();
        TestSupport.settle();
        String[] files = {"release.js", "edit.js"};
        Intent[] choices = {publish, edit};
        // The publish and find buttons both target MainActivity. Delivered to it, each one makes
        // it open WeexActicity with LoadFile set to release.js or edit.js respectively.
        for (int i = 0; i < 2; i++) {
            assertEquals(MainActivity.class.getName(), choices[i].getComponent().getClassName());
            main.newIntent(choices[i]);
            Intent weex = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(WeexActicity.class.getName(), weex.getComponent().getClassName());
            assertEquals(files[i], weex.getStringExtra("LoadFile"));
        }
        // Only the publish intent is checked for the online extra.
        assertEquals("fabuhouse", publish.getStringExtra("online"));
    }

    @Test
    public void findPasswordSetsNewPassword() {
        FindPwdActivity find = start(FindPwdActivity.class);
        type(find, R.id.phone_edit, "13800000000");
        click(find, R.id.getAuthCode);
        type(find, R.id.authCode_edit, backend.authCode("13800000000"));
        type(find, R.id.password1_edit, "654321");
        type(find, R.id.password2_edit, "654321");
        click(find, R.id.next_btn);
        assertTrue(find.isFinishing());
        // The reset counts only if logging in with the new password then works and stores user
        // 10001.
        assertTrue(logIn("13800000000", "654321").isFinishing());
        assertEquals("10001", prefs().getUsetId());
    }

    @Test
    public void chooseCountryReturnsPrefixToEachForm() {
        Class<?>[] forms = {PhoneLoginActivity.class, RegisterActivity.class, FindPwdActivity.class};
        // For each of the three forms, picking the second country entry must come back into that
        // form.
        for (Class<?> form : forms) {
            Activity screen = start(form.asSubclass(Activity.class));
            click(screen, R.id.chooseCountry);
            // The country screen is started for a result, so it is read from the for-result queue.
            // Its intent is reused to build ChooseCountryActivity.
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(ChooseCountryActivity.class.getName(), request.intent.getComponent().getClassName());
            ChooseCountryActivity choose = Robolectric.buildActivity(ChooseCountryActivity.class, request.intent).setup().get();
            TestSupport.settle();
            RecyclerView list = (RecyclerView) choose.findViewById(R.id.recyclerView);
            // As the single-entry check below shows, texts ends each text with a newline. So this
            // checks the first two entries in order.
            assertTrue(TestSupport.texts(list).contains("China\n+86\nHong Kong\n+852\n"));
            list.getChildAt(1).performClick();
            assertTrue(choose.isFinishing());
            // Results are not routed automatically, so the chosen result code and intent are fed
            // back by hand into the form's onActivityResult.
            shadowOf(screen).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
            // The form shows the chosen entry's short name and its prefix.
            assertEquals("HK", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
            TextView code = (TextView) screen.findViewById(R.id.textView2);
            assertEquals("+852", code.getText().toString());
            // Only registration and password reset are checked for the tag on the code view; login
            // is skipped.
            if (form != PhoneLoginActivity.class) {
                assertEquals("1510889226465035", code.getTag());
            }
        }
        ArrayList<UserGetPhonePrefixList> given = new Gson().fromJson("[{\"prefix\":\"44\",\"en\":\"UK\"}]",
                new TypeToken<ArrayList<UserGetPhonePrefixList>>() {}.getType());
        // A list passed in the data extra is shown as given, and no settle runs here. Prefix 44
        // appears as +44 under UK.
        ChooseCountryActivity choose = Robolectric.buildActivity(ChooseCountryActivity.class, new Intent().putExtra("data", given)).setup().get();
        assertEquals("UK\n+44\n", TestSupport.texts(choose.findViewById(R.id.recyclerView)));
    }

    @Test
    public void formsRefuseAnEmptyField() {
        // An empty password gets its own toast, and the screen stays open.
        PhoneLoginActivity login = logIn("13800000000", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.phone_edit, "13900000002");
        type(reg, R.id.authCode_edit, "1234");
        // With a phone and code but no nickname, registration stops at the nickname check.
        click(reg, R.id.next_btn);
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());

        FindPwdActivity find = start(FindPwdActivity.class);
        type(find, R.id.phone_edit, "13800000000");
        click(find, R.id.next_btn);
        // Without a code, the reset form shows string l23.
        assertEquals(find.getString(R.string.l23), ShadowToast.getTextOfLatestToast());
        click(find, R.id.getAuthCode);
        type(find, R.id.authCode_edit, backend.authCode("13800000000"));
        // Cleared so the next assert cannot pass on the earlier toast. With a valid code but no
        // passwords, the same l23 toast must appear again.
        ShadowToast.reset();
        click(find, R.id.next_btn);
        assertEquals(find.getString(R.string.l23), ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        // No form stored a user, and an unset id reads as an empty string.
        assertEquals("", prefs().getUsetId());
    }
}
