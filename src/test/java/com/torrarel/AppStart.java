/*
 * Walks the first launch from the guide to each main tab, passing each stage to show. The run
 * fails only if a step throws, for instance when a page lacks a next button or nothing was
 * started.
 */
package com.torrarel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrarel.activity.MainActivity;
import com.torrarel.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does, against the stub backend (TestRentingApplication starts
 * it and sets renting.server): the launcher's first-run guide, then MainActivity and its three
 * tabs. Each screen is written to target/screens/NAME.png and its texts are printed. It asserts
 * nothing: run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-guide");
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
        // Jumps to page index 4 without animation; the test names this page guide-last.
        pager.setCurrentItem(4, false);
        TestSupport.settle();
        show(splash, "2-guide-last");
        // ViewPager keeps only pages near the current one as children, and child order need not
        // match page order. So every child is searched, and only a visible next button is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.next_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        // The intent the guide's button started is reused, so MainActivity receives its extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle();
        show(main, "3-home");
        // btn_lottery and btn_user switch to the tabs captured as messages and mine.
        main.findViewById(R.id.btn_lottery).performClick();
        TestSupport.settle();
        show(main, "4-messages");
        main.findViewById(R.id.btn_user).performClick();
        TestSupport.settle();
        show(main, "5-mine");
    }

    private static void show(Activity activity, String name) throws IOException {
        // Advances the paused main looper by one second of fake time, so delayed posts and short
        // animations finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out window. Under w360dp-h640dp-xhdpi (density 2) the screen
        // is 720 by 1280 pixels. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")\n" + TestSupport.textsOnScreen(root));
    }
}
