/*
 * Logs in once and records the two services started, CashierListenerService and then
 * UserGarbageCollector. A second login answered No must start no further service. The listener is
 * then started by hand from its recorded Intent, and the test checks that only the table holding a
 * seeded ticket is marked Taken.
 */
package newhotel.waitress.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import newhotel.waitress.services.CashierListenerService;
import newhotel.waitress.services.UserGarbageCollector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import software.fenlevel.com.pocket.pos.R;

/**
 * In a JVM of its own: its polling thread never ends.
 */
public class CashierListenerServiceTest extends WaiterTestCase {

	@Test
	public void startedOnceAfterLoginItStoresEachTablesOccupancy() {
		loginToBar();
		Intent listener = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CashierListenerService.class.getName(), listener.getComponent().getClassName());
		assertEquals(UserGarbageCollector.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		typeLogin(connect("Main Cashier : Bar"), "luis", "abcd", "77");
		waitFor(() -> dialog() != null && dialog().isShowing());
		click(dialog(), R.id.b_no);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// getNextStartedService consumes the queue, so null here means the second login started
		// nothing new.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		seedTicket("Table 2", "Cola", 1);
		int table2 = localId("GetAllTables", "Table 2");
		int table1 = localId("GetAllTables", "Table 1");
		// The service is built from the Intent the app itself sent, so it gets the same extras the
		// app sent.
		Robolectric.buildService(CashierListenerService.class, listener).create().startCommand(0, 1);
		// The occupancy is written from the service's own thread, so the check polls until Table 2
		// shows Taken == 1, while Table 1, which has no ticket, stays at 0.
		waitFor(() -> app.manager.GetTableById(table2).Taken == 1);
		assertEquals(0, app.manager.GetTableById(table1).Taken);
	}
}
