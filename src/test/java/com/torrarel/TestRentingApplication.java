package com.torrarel;

import com.facebook.soloader.SoLoader;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.torrarel.activity.MainActivity;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Field;

import io.rong.imkit.RongIM;
import stubserver.StubBackend;

/**
 * Test-only set-up before the app's own onCreate: a fresh stub backend for each test, the
 * renting.server setting pointing at it, uploads aimed at it, and Fresco's native loader in test
 * mode.
 */
public class TestRentingApplication extends RentingApplication {
    public static StubBackend backend;

    @Override
    public void onCreate() {
        if (backend != null) {
            backend.stop();
        }
        backend = StubBackend.start(0);
        String origin = "127.0.0.1:" + backend.port();
        System.setProperty("renting.server", "http://" + origin);
        uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{origin})).useHttps(false).build());
        resetSingleton(UserInfoPreUtils.class, "instance");
        isDataDone = false;
        weexActicities.clear();
        MainActivity.index_main = 0;
        RongIM.getMessages().clear();
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /** The app's singletons outlive a test's application; each test starts from a new one. */
    static void resetSingleton(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
