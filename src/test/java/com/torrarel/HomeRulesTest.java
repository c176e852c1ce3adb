/*
 * Robolectric checks of smaller home-screen and sign-up rules. They reuse HomeTest's helpers: open
 * builds an activity and settles pending work, and next pops the next started intent. article and
 * signUp reach the article page through origin(), so a backend must be named by the renting.server
 * property. Where a test needs a logged-in user, TestSupport.signIn runs before the first screen
 * opens.
 */
package com.torrarel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.house.ArticlePayActivity;
import com.torrarel.activity.house.BaoMingActivity;
import com.torrarel.activity.house.HouseWebActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.bean.GetTicketInfoBean;
import com.torrarel.control.HomeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.torrarel.HomeTest.next;
import static com.torrarel.HomeTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen rules: section dividers, sign-up gates, article links, the sign-up screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void sectionsDivideOnlyBetweenArticlesAndNullExploreAddsNothing() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView row = HomeTest.row(main, 0);
        // The first card in the first section hides its divider and the second shows it, so a
        // divider separates cards rather than leading them.
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.fengexian).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.fengexian).getVisibility());
        LinearLayout all = (LinearLayout) main.findViewById(R.id.all_list);
        // Binding a null explore list must leave the two sections that were already shown, neither
        // clearing nor adding any.
        HomeControl.bindView(main, all, null);
        assertEquals(2, all.getChildCount());
    }

    @Test
    public void signUpAsksLoginWhenLoggedOutAndHidesWithoutTicket() {
        HouseWebActivity web = HomeTest.article("101");
        // No signIn has run here, so the sign-up button sends the user to phone login instead of
        // the sign-up screen.
        web.findViewById(R.id.next_btn).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), next(web).getComponent().getClassName());
        HouseWebActivity noTicket = HomeTest.article("103");
        assertEquals(View.GONE, noTicket.findViewById(R.id.next_btn).getVisibility());
    }

    @Test
    public void signUpChecksTimeThenHeadCountThenPlaces() {
        TestSupport.signIn();
        // Article 101's ticket carries a place count of 10, as asserted in HomeTest's article
        // test, so 11 people below exceeds it.
        BaoMingActivity signUp = open(BaoMingActivity.class, HomeTest.signUp("101"));
        EditText count = (EditText) signUp.findViewById(R.id.person_num);
        count.setText("2");
        // Nothing has been picked in the time row yet, so the time check fires before the head
        // count is looked at.
        signUp.findViewById(R.id.next_btn).performClick();
        assertEquals("时间选择不能超过开始时间和结束时间", ShadowToast.getTextOfLatestToast());
        HomeTest.pickDateAndTime(signUp);
        // Once the time is valid, an empty head count gives a67 and a count of 11 against 10
        // places gives a68.
        count.setText("");
        signUp.findViewById(R.id.next_btn).performClick();
        assertEquals(signUp.getString(R.string.a67), ShadowToast.getTextOfLatestToast());
        count.setText("11");
        signUp.findViewById(R.id.next_btn).performClick();
        assertEquals(signUp.getString(R.string.a68), ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // None of the refused clicks may start a screen, even after background work settles.
        assertNull(next(signUp));
    }

    @Test
    public void signUpTicketWithoutEndTakesAnyLaterTime() {
        TestSupport.signIn();
        // The ticket has a start time and 10 places but no end time, so any time the pickers give
        // after the start must pass.
        GetTicketInfoBean ticket = new Gson().fromJson("{\"startTime\":\"2020-01-01 00:00\",\"number\":10}", GetTicketInfoBean.class);
        BaoMingActivity signUp = open(BaoMingActivity.class, new Intent().putExtra("articleId", "101").putExtra("infoBean", ticket));
        HomeTest.pickDateAndTime(signUp);
        ((EditText) signUp.findViewById(R.id.person_num)).setText("2");
        signUp.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        assertEquals(ArticlePayActivity.class.getName(), next(signUp).getComponent().getClassName());
    }

    @Test
    public void articleLinkThatNoAppOpensIsIgnored() {
        WebView view = (WebView) HomeTest.article("101").findViewById(R.id.webViews);
        // With checkActivities on, starting an intent that no activity resolves throws; the client
        // must still return true, having handled the link without crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nosuchapp://page"));
    }
}
