/*
 * Checks that a User list saved through the xutils DbManager reads back with its id, name and sort
 * letter, and that deleting by class empties the table.
 */
package com.teldatro.framework.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dallalix.teldatro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {

	@Test
	public void peopleListIsReplacedAndReadBack() throws Exception {
		// Gives XUtils the application before DbFactory creates the manager for the named database
		// file and version.
		XUtils.Initializer.init(RuntimeEnvironment.getApplication());
		DbManager dbManager = DbFactory.create(new DbManager.DaoConfig().setDbName("Teldatro.db").setDbVersion(3503));

		// as GetPeopleService stores the people list
		User user = new User();
		user.setId(7);
		user.setUserName("anna");
		user.setSortLetter("A");
		// Clearing the table before saveAll replaces the list instead of adding to it, so findAll
		// sees only this one user.
		dbManager.delete(User.class);
		dbManager.saveAll(Arrays.asList(user));

		List<User> users = dbManager.findAll(User.class);
		assertEquals(1, users.size());
		assertEquals(7, users.get(0).getId());
		assertEquals("anna", users.get(0).getUserName());
		assertEquals("A", users.get(0).getSortLetter());

		// delete with only a class removes every User row, so findAll returns an empty list rather
		// than null.
		dbManager.delete(User.class);
		assertTrue(dbManager.findAll(User.class).isEmpty());
	}
}
