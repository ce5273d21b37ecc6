/*
 * Checks that the purge service, once created, deletes users with an old last modification while
 * keeping the logged-in user and a recently modified one.
 */
package newhotel.waitress.main;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import newhotel.waitress.models.User;
import newhotel.waitress.services.UserGarbageCollector;
import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * In a JVM of its own: its purge thread never ends.
 */
public class UserGarbageCollectorTest extends WaiterTestCase {

	/**
	 * Formats the moment that many minutes before now as yyyy-MM-dd HH:mm:ss; the long literal
	 * keeps the product in long arithmetic.
	 */
	static MyDateTime minutesAgo(int minutes) {
		return new MyDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L)));
	}

	static User user(String name, MyDateTime lastModified) {
		MyUUID id = new MyUUID();
		return new User(id.getHashCode(), id, name, "", name, false, "", true, lastModified);
	}

	@Test
	public void staleUsersArePurgedButNotTheCurrentOne() {
		loginToBar();
		User current = app.getCurrentUser();
		current.LastModified = minutesAgo(30);
		app.manager.InsertUser(current);
		app.manager.InsertUser(user("stale", minutesAgo(11)));
		app.manager.InsertUser(user("recent", minutesAgo(2)));

		// Creating the service starts the purge; of three users, only the eleven-minute-old one
		// must go, while the current user survives despite being thirty minutes old.
		Robolectric.buildService(UserGarbageCollector.class).create();
		waitFor(() -> app.manager.GetAllUsers().size() == 2);
		assertTrue(app.manager.GetAllUsers().stream().anyMatch(u -> u.Id == current.Id));
		assertTrue(app.manager.GetAllUsers().stream().anyMatch(u -> u.Username.equals("recent")));
	}
}
