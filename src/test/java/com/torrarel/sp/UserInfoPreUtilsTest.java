/*
 * Checks UserInfoPreUtils' stored user list and its logout. The first test adds three users, two
 * sharing id 1, then overwrites the UserList file in the app's files folder with text that is not
 * a list and expects reading to give an empty list and adding to start afresh. The second fills
 * several values and checks that logout clears only the user id and IM token.
 */
package com.torrarel.sp;

import android.content.Context;

import com.torrarel.TestSupport;
import com.torrarel.bean.UserIm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoPreUtilsTest {

    private static UserIm user(String id, String name) {
        UserIm user = new UserIm();
        user.setId(id);
        user.setName(name);
        return user;
    }

    @Test
    public void userListKeepsFirstEntryPerIdAndSurvivesUnreadableFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(app);
        prefs.addUserIm(user("1", "A"));
        prefs.addUserIm(user("2", "B"));
        prefs.addUserIm(user("1", "C"));
        List<UserIm> list = prefs.getUserList();
        // The second user with id 1 is not added: the list keeps A then B in insertion order, and
        // C is dropped.
        assertEquals(2, list.size());
        assertEquals("A", list.get(0).getName());
        assertEquals("B", list.get(1).getName());

        // Unreadable contents in the UserList file make getUserList return an empty list instead
        // of throwing.
        Files.write(new File(app.getFilesDir(), "UserList").toPath(), "not a list".getBytes());
        assertTrue(prefs.getUserList().isEmpty());
        prefs.addUserIm(user("3", "D"));
        assertEquals("D", prefs.getUserList().get(0).getName());
    }

    @Test
    public void logoutClearsOnlyUserIdAndImToken() {
        UserInfoPreUtils prefs = UserInfoPreUtils.getInstance(RuntimeEnvironment.getApplication());
        TestSupport.signIn();
        prefs.setPhoneNumber("13800000000");
        prefs.setLanguage("zh");
        prefs.addUserIm(user("1", "A"));
        prefs.logout();
        // The user id becomes an empty string and the IM token null, while the name Demo from
        // signing in, the phone, the language and the one-entry list remain.
        assertEquals("", prefs.getUsetId());
        assertNull(prefs.getIMToken());
        assertEquals("Demo", prefs.getName());
        assertEquals("13800000000", prefs.getPhoneNumber());
        assertEquals("zh", prefs.getLanguage());
        assertEquals(1, prefs.getUserList().size());
    }
}
