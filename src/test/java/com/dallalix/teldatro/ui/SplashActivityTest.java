/*
 * Checks where SplashActivity sends the user: the first start opens the guide, a later start opens
 * login, and a stored user with a token goes straight to HomeActivity. start() sets up a new
 * splash screen and returns the screen that AppStart.next reports within 5000 ms.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.model.User;
import com.teldatro.framework.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher screen routes a new install, a later start and a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class SplashActivityTest {

    private Activity start() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppStart.next(5000);
    }

    @Test
    public void firstStartOpensTheGuideThenLaterStartsOpenLogin() throws Exception {
        assertTrue(start() instanceof GuidePageActivity);
        // The second call opens login, so the first start must leave stored state behind, since
        // both calls share the same application and preferences.
        assertTrue(start() instanceof LoginActivity);
    }

    @Test
    public void storedUserOpensHome() throws Exception {
        // First_Install set to false skips the guide, and the saved user with its token sends the
        // splash to home instead of login.
        PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(RuntimeEnvironment.getApplication(), "First_Install", false);
        User user = new User();
        user.setId(1);
        user.setToken("stored-token");
        FileCookieStore.getInstance(RuntimeEnvironment.getApplication()).saveUser(RuntimeEnvironment.getApplication(), user);
        assertTrue(start() instanceof HomeActivity);
    }
}
