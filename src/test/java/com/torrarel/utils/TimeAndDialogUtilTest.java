/*
 * Covers TimeUtil's parsing, formatting and friendly day names, and the dialogs of
 * DialogContainerUtils. press takes the latest AlertDialog, checks it is showing, clicks the given
 * button, runs the main looper so the dismissal and listener run, and checks the dialog closed.
 * The dialog test records each listener flag in answers, then shows and hides a progress dialog,
 * and finally checks that a finished activity gets no new dialog.
 */
package com.torrarel.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.torrarel.activity.set.SetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeAndDialogUtilTest {

    private static String day(Calendar c) {
        return TimeUtil.getTimeFormat(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    @Test
    public void timeUtilParsesFormatsAndNamesRecentDays() {
        // Date and time strings round-trip through timeToLong and getTimeFormat, and a date-only
        // string from dateToLong equals that day at 00:00.
        long t = TimeUtil.timeToLong("2030-01-02 08:30");
        assertEquals("2030-01-02 08:30", TimeUtil.getTimeFormat(t));
        assertEquals(TimeUtil.timeToLong("2030-01-02 00:00"), TimeUtil.dateToLong("2030-01-02"));
        // Unparseable input gives 0, including a date-only string passed to timeToLong.
        assertEquals(0, TimeUtil.dateToLong("soon"));
        assertEquals(0, TimeUtil.timeToLong("2030-01-02"));

        Calendar c = Calendar.getInstance();
        assertEquals("今天", TimeUtil.getFriendlyDay(day(c)));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天", TimeUtil.getFriendlyDay(day(c)));
        // Going back two more months and to the first of the month puts the date well over seven
        // days ago, whatever today is.
        c.add(Calendar.MONTH, -2);
        c.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals("7天以前", TimeUtil.getFriendlyDay(day(c)));
    }

    private static Dialog press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Idling the main looper runs the dismissal and listener posted by the click before the
        // dialog is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void dialogsReportTheButtonPressed() {
        SetingActivity activity = Robolectric.buildActivity(SetingActivity.class).setup().get();
        final List<Boolean> answers = new ArrayList<>();
        DialogContainerUtils.AlertDialogDismissListener listener = new DialogContainerUtils.AlertDialogDismissListener() {
            @Override
            public void dismiss(boolean flag) {
                answers.add(flag);
            }
        };
        DialogContainerUtils.createDialog(activity, "t", listener);
        press(DialogInterface.BUTTON_POSITIVE);
        DialogContainerUtils.createDialog(activity, "t", listener);
        press(DialogInterface.BUTTON_NEGATIVE);
        DialogContainerUtils.createDialog(activity, "t", "m", listener);
        press(DialogInterface.BUTTON_NEGATIVE);
        DialogContainerUtils.createDialog(activity, "t", "m", listener);
        press(DialogInterface.BUTTON_POSITIVE);
        DialogContainerUtils.createSingleDialog(activity, "t", listener);
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button gives true and the negative false, for both createDialog forms, and
        // the single-button dialog's positive button gives true.
        assertEquals(Arrays.asList(true, false, false, true, true), answers);

        ProgressDialog progress = DialogContainerUtils.createProgressDialog(activity, "wait");
        DialogContainerUtils.showProgressDialog(progress);
        assertTrue(progress.isShowing());
        DialogContainerUtils.dismissProgressDialog(progress);
        assertFalse(progress.isShowing());

        // After finish, createDialog shows nothing, so the latest dialog is still the progress
        // dialog.
        activity.finish();
        DialogContainerUtils.createDialog(activity, "t", listener);
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
