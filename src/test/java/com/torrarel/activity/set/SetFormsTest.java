/*
 * Drives the settings forms and the signing form under Robolectric by typing into their fields and
 * pressing the button with id next_btn. open builds an activity with an optional intent, type sets
 * a field's text, and submit presses the button, drains pending work through TestSupport.settle,
 * asserts the form stayed open with no new screen started, and returns the latest toast. The first
 * test feeds empty or mismatched input to each form and checks the toast it shows. The second
 * signs in, stores a phone number and walks each form until it finishes, including the two-step
 * phone change that reads real codes from the test backend.
 */
package com.torrarel.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torrarel.R;
import com.torrarel.TestRentingApplication;
import com.torrarel.TestSupport;
import com.torrarel.activity.qianyue.QianYueActivity;
import com.torrarel.sp.UserInfoPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings forms and the signing form: their input checks, and the forms' success paths. */
@RunWith(RobolectricTestRunner.class)
public class SetFormsTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist and
        // findViewById returns them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Presses the form's button and returns the toast it showed; the form stays open. */
    private static String submit(Activity activity) {
        // Clearing toasts first means a press that shows no toast returns null instead of text
        // left over from an earlier submit.
        ShadowToast.reset();
        activity.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        // A refused form must neither finish nor start the next screen; both are checked before
        // the toast is read.
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formsRefuseMissingOrWrongInput() {
        TestSupport.signIn();
        ChangePasswordActivity password = open(ChangePasswordActivity.class, null);
        // Only the first of the three password fields is filled, so the expected toast is the one
        // for the empty new password.
        type(password, R.id.password1_edit, "123456");
        assertEquals("新密码不能为空", submit(password));
        // Field text survives between submits because submit leaves the form open; the two new
        // entries differ in their last digit, so the mismatch toast is expected.
        type(password, R.id.password2_edit, "654321");
        type(password, R.id.password3_edit, "654320");
        assertEquals("确认密码不一致", submit(password));

        // Step one of the phone change is submitted with its code field empty.
        assertEquals("验证码不能为空", submit(open(BindNewPhoneActivity1.class, null)));
        BindNewPhoneActivity2 phone = open(BindNewPhoneActivity2.class, null);
        type(phone, R.id.phone_edit, "13700000000");
        // A phone number without a code is refused.
        assertEquals("请输入手机号和验证码", submit(phone));

        BindEmailActivity email = open(BindEmailActivity.class, null);
        // Both an empty address and one whose domain has no dot are expected to give the same
        // string resource a0.
        for (String wrong : new String[]{"", "demo@mail"}) {
            type(email, R.id.contentEdit, wrong);
            assertEquals(email.getString(R.string.a0), submit(email));
        }

        // The houseId extra opens the form for a listing; the first submit has no dates at all.
        QianYueActivity qianYue = open(QianYueActivity.class, new Intent().putExtra("houseId", "20001"));
        assertEquals(qianYue.getString(R.string.qianyue_date_tip), submit(qianYue));
        // Equal move-in and move-out dates are expected to give the same tip as missing dates.
        type(qianYue, R.id.occupyTime, "2030-06-01");
        type(qianYue, R.id.quitTime, "2030-06-01");
        assertEquals(qianYue.getString(R.string.qianyue_date_tip), submit(qianYue));
    }

    @Test
    public void formsSaveAndClose() {
        TestSupport.signIn();
        // The stored number 13800000000 is the one whose code step one reads back from the backend
        // below.
        UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.setPhoneNumber("13800000000");

        ChangePasswordActivity password = open(ChangePasswordActivity.class, null);
        type(password, R.id.password1_edit, "123456");
        type(password, R.id.password2_edit, "654321");
        type(password, R.id.password3_edit, "654321");
        // The button is pressed directly rather than through submit, because submit asserts the
        // form stays open while this form must finish.
        password.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        assertTrue(password.isFinishing());

        BindEmailActivity email = open(BindEmailActivity.class, null);
        type(email, R.id.contentEdit, "demo.new@mail.example");
        email.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        assertTrue(email.isFinishing());

        prefs.setUserPrefix("+86");
        BindNewPhoneActivity1 step1 = open(BindNewPhoneActivity1.class, null);
        // Requesting a code first makes the backend issue one for the stored number, which the
        // code field is then given.
        step1.findViewById(R.id.getAuthCode).performClick();
        TestSupport.settle();
        type(step1, R.id.authCode_edit, TestRentingApplication.backend.authCode("13800000000"));
        step1.findViewById(R.id.next_btn).performClick();
        // Step two is built from the intent step one started, so whatever step one passed reaches
        // it.
        BindNewPhoneActivity2 step2 = open(BindNewPhoneActivity2.class, shadowOf(step1).getNextStartedActivity());
        TestSupport.settle();
        type(step2, R.id.phone_edit, "13700000000");
        step2.findViewById(R.id.getAuthCode).performClick();
        TestSupport.settle();
        type(step2, R.id.authCode_edit, TestRentingApplication.backend.authCode("13700000000"));
        step2.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        // Finishing step two also writes the new number into the preferences, checked next.
        assertTrue(step2.isFinishing());
        assertEquals("13700000000", prefs.getPhoneNumber());
    }
}
