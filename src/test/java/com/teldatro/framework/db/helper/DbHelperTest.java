/*
 * Runs saved-account rows through a DbHelper: it saves two, reads them back in order, updates one,
 * finds it with a where clause, deletes it, then checks the rest through a second helper on the
 * same file. Both helpers use the same file name and version, so a change made through either one
 * is seen through the other.
 */
package com.teldatro.framework.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dallalix.teldatro.model.db.UserPassWordData;
import com.teldatro.framework.db.query.DbSelector;
import com.teldatro.framework.db.query.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {

	@Test
	public void savedAccountsAreSavedFoundUpdatedAndDeleted() throws Exception {
		// opened as BaseActivity opens appDb
		DbHelper appDb = DbHelper.create(RuntimeEnvironment.getApplication(), "TeldatroApp.db", 101, null);
		appDb.save(new UserPassWordData("anna@example.com", "888888"));
		appDb.save(new UserPassWordData("ben@example.com", "secret"));

		// The index checks below assume rows come back in the order they were saved, so the first
		// saved account is at index 0.
		List<UserPassWordData> saved = appDb.findAll(Selector.from(UserPassWordData.class));
		assertEquals(2, saved.size());
		assertEquals("anna@example.com", saved.get(0).getUser());
		assertEquals("888888", saved.get(0).getPassWord());

		saved.get(0).setPassWord("changed");
		appDb.update(saved.get(0));
		// findFirst reads the row again from the database, so the assertion shows that update
		// changed the stored row and not just the object in memory.
		UserPassWordData anna = appDb.findFirst(DbSelector.from(UserPassWordData.class).where("user", "=", "anna@example.com"));
		assertEquals("changed", anna.getPassWord());

		appDb.delete(anna);
		// Once no row matches the where clause, findFirst gives null rather than throwing.
		assertNull(appDb.findFirst(DbSelector.from(UserPassWordData.class).where("user", "=", "anna@example.com")));
		// a second helper on the same file (as BaseFragment opens it) sees the same rows
		DbHelper database = DbHelper.create(RuntimeEnvironment.getApplication(), "TeldatroApp.db", 101, null);
		// findAll with only a class and no selector returns the same rows as the Selector form.
		List<UserPassWordData> left = database.findAll(UserPassWordData.class);
		assertEquals(1, left.size());
		assertEquals("ben@example.com", left.get(0).getUser());

		database.deleteAll(UserPassWordData.class);
		// deleteAll through the second helper leaves the first helper with an empty table, because
		// both read one file.
		assertTrue(appDb.findAll(UserPassWordData.class).isEmpty());
	}
}
