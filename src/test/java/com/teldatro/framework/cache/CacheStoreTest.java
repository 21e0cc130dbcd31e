package com.teldatro.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication is not in the build yet
public class CacheStoreTest {

	@Test
	public void valuesSurviveANewInstance() {
		Context context = RuntimeEnvironment.getApplication();
		CacheStore writer = CacheStore.getInstance(context, "TeldatroCache");
		writer.put("BaseUrlKey", "127.0.0.1:8080");
		writer.put("BaseUrlHistoryKey", new JSONArray().put("127.0.0.1:8080").put("10.0.2.2:80"));

		CacheStore reader = CacheStore.get(context, "TeldatroCache");
		assertEquals("127.0.0.1:8080", reader.getAsString("BaseUrlKey"));
		assertEquals("127.0.0.1:8080", reader.getString("BaseUrlKey"));
		JSONArray history = reader.getJSONArray("BaseUrlHistoryKey");
		assertEquals(2, history.length());
		assertEquals("10.0.2.2:80", history.optString(1));

		reader.remove("BaseUrlKey");
		assertNull(CacheStore.get(context, "TeldatroCache").getAsString("BaseUrlKey"));
		// Another store name is another store
		assertNull(CacheStore.get(context, "OtherCache").getAsString("BaseUrlHistoryKey"));
	}
}
