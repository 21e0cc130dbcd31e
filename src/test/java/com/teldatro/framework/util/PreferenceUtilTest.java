package com.teldatro.framework.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication is not in the build yet
public class PreferenceUtilTest {

	@Test
	public void valuesSurviveANewInstanceTypedLikeTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtil.getInstance("TELDATRO_APP.prefs").put(context, "WifiKey", false);
		PreferenceUtil.getInstance("TELDATRO_APP.prefs").put(context, "USER_NAME", "alice");

		PreferenceUtil prefs = PreferenceUtil.getPreferences("TELDATRO_APP.prefs");
		assertEquals(Boolean.FALSE, prefs.get(context, "WifiKey", true));
		assertEquals("alice", prefs.get(context, "USER_NAME", ""));
		// Nothing stored: the default comes back
		assertEquals(Boolean.TRUE, prefs.get(context, "First_Install", true));
		assertEquals("", PreferenceUtil.getPreference("other.prefs").get(context, "USER_NAME", ""));
	}
}
