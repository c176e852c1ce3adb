package com.torrarel;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrarel.network.HttpRequest;
import com.torrarel.sp.UserInfoPreUtils;

import org.robolectric.RuntimeEnvironment;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests and the start: waiting for the stub backend's answers. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until no request to the stub backend is under way. */
    public static void settle() {
        Dispatcher dispatcher = HttpRequest.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the backend's seeded user 10001 as logged in, as PhoneLoginActivity does. */
    public static void signIn() {
        UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId("10001");
        prefs.setIMToken("10001");
        prefs.setName("Demo");
        prefs.setAvatar("");
    }

    /** Points the app at a closed port, so that its requests fail as with no network; false points it back. */
    public static void offline(boolean off) {
        System.setProperty("renting.server", "http://127.0.0.1:" + (off ? 1 : TestRentingApplication.backend.port()));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the visible TextViews under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, false);
        return out.toString();
    }

    /** The same, only of those that are on the screen now (not on a pager's other pages). */
    public static String textsOnScreen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, true);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, onScreen);
            }
        }
    }
}
