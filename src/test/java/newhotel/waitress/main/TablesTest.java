/*
 * Reaches the saloons and a table's screen through loginToBar or openTable1, then acts by clicks
 * and touches and checks three things. These are the views, the state kept on app (CurrentTable,
 * CurrentSaloon, CurrentTicket, UserMode), and the cashier's side in standIn.tickets and
 * standIn.blocks. seedTicket places tickets on the cashier before a screen opens, so the screen
 * loads them. Dialog buttons are pressed on whichever dialog is showing.
 */
package newhotel.waitress.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import newhotel.waitress.utils.ApplicationMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import software.fenlevel.com.pocket.pos.R;

/**
 * Saloons, a table's tickets, creating, opening and deleting tickets, the
 * lock for customers and the table options.
 */
public class TablesTest extends WaiterTestCase {

	@Test
	public void theStandsSaloonsOpenToTheirTablesSortedAndATableOpens() {
		SaloonsActivity saloons = loginToBar();
		ExpandableListView list = view(saloons, R.id.saloonslist);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// The group position is looked up by saloon name, so the test does not depend on the order
		// of the groups.
		int dining = group(list, "Dining Room");
		assertEquals("Dining Room", ((Button) row(list, dining).findViewById(R.id.b_saloonname)).getText().toString());
		// Clicking the group row expands it.
		list.performItemClick(row(list, dining), dining, dining);
		assertTrue(list.isGroupExpanded(dining));
		// Each group has exactly one child, so the grid row sits at position dining + 1 in the
		// flat list.
		GridView grid = (GridView) row(list, dining + 1).findViewById(R.id.gridView);
		String[] tables = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < tables.length; i++)
			tables[i] = text(grid.getAdapter().getView(i, null, grid), R.id.tv_description);
		assertArrayEquals(new String[] { "Table 1", "Table 2", "Table 3" }, tables);

		// Touching the second cell opens TablesActivity for Table 2 and records both the table and
		// its saloon.
		touch(grid.getAdapter().getView(1, null, grid));
		assertTrue(next() instanceof TablesActivity);
		assertEquals("Table 2", app.CurrentTable.Description);
		assertEquals("Dining Room", app.CurrentSaloon.Description);
	}

	@Test
	public void aTablesTicketsAreListedAndReloadOnResume() {
		seedTicket("Table 1", "Salmon", 2);
		TablesActivity tables = openTable1();
		ListView tickets = view(tables, R.id.lv_tickets);
		assertEquals(1, tickets.getAdapter().getCount());
		View row = row(tickets, 0);
		// The ticket carries two Salmon at 14.0 each, so the subtotal reads $28.0, and the first
		// ticket gets serie A/1.
		assertEquals("3", text(row, R.id.tv_pcount));
		assertEquals("A/1", text(row, R.id.tv_serie));
		assertEquals("$28.0", text(row, R.id.tv_subtotal));

		seedTicket("Table 1", "Cola", 1);
		// A pause and resume reload the list, which picks up the ticket seeded while the screen
		// was open.
		last.pause().resume();
		assertEquals(2, ((ListView) view(tables, R.id.lv_tickets)).getAdapter().getCount());

		// Tapping the current saloon's label finishes the tables screen.
		click(tables, R.id.tv_currentSaloon);
		assertTrue(tables.isFinishing());
	}

	@Test
	public void theAddTicketDialogCountsCoversFromPaxsAndCreatesTheTicket() {
		TablesActivity tables = openTable1();
		click(tables, R.id.b_addticket);
		Dialog create = dialog();
		TextView cover = (TextView) create.findViewById(R.id.tv_cover);
		// The cover count starts at 4 and the up button raises it to 5.
		assertEquals("4", cover.getText().toString());
		click(create, R.id.ib_numeric_up);
		assertEquals("5", cover.getText().toString());
		click(create, R.id.b_close);
		assertFalse(create.isShowing());
		// Closing the dialog creates no ticket and starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		click(tables, R.id.b_addticket);
		create = dialog();
		// The dialog opens at 4 again, so six presses of down would reach -2, but the count stops
		// at 1.
		for (int i = 0; i < 6; i++)
			click(create, R.id.ib_numeric_down);
		assertEquals("1", ((TextView) create.findViewById(R.id.tv_cover)).getText().toString());
		// One up from the floor gives 2, which becomes the new ticket's Covers.
		click(create, R.id.ib_numeric_up);
		((TextView) create.findViewById(R.id.et_description)).setText("Window");
		click(create, R.id.b_create);
		assertTrue(next() instanceof TicketActivity);
		assertEquals("Window", app.CurrentTicket.Description);
		assertEquals(2, app.CurrentTicket.Covers);
		assertEquals("Table 1", app.CurrentTable.Description);
	}

	@Test
	public void openingATicketLocksItOnTheCashierAndLeavingReleasesIt() {
		String ticket = seedTicket("Table 1", "Salmon", 1);
		TablesActivity tables = openTable1();
		// Opening a ticket from its row blocks it on the cashier before TicketActivity starts.
		touch(row((ListView) view(tables, R.id.lv_tickets), 0).findViewById(R.id.ll_ticketcontainer));
		assertTrue(standIn.blocks.containsKey(ticket));
		assertTrue(next() instanceof TicketActivity);

		// Destroying the ticket screen releases the block.
		last.pause().stop().destroy();
		assertFalse(standIn.blocks.containsKey(ticket));
	}

	@Test
	public void aTicketBlockedElsewhereShowsTheError() {
		String ticket = seedTicket("Table 1", "Salmon", 1);
		// The block is set straight on the cashier, as another device would set it, so this device
		// is refused with "Blocked Ticket" and nothing opens.
		standIn.handle("{Action:\"BlockTicket\",Content:{TicketId:\"" + ticket + "\"}}");
		TablesActivity tables = openTable1();
		touch(row((ListView) view(tables, R.id.lv_tickets), 0).findViewById(R.id.ll_ticketcontainer));
		assertEquals("Blocked Ticket", dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void deletingATicketAsksAndCancelsItOnTheCashier() {
		String ticket = seedTicket("Table 1", "Salmon", 1);
		TablesActivity tables = openTable1();
		ListView list = view(tables, R.id.lv_tickets);
		row(list, 0).findViewById(R.id.b_delticket).performClick();
		assertEquals("Do you want to delete this ticket?", dialogMessage());
		// No leaves the ticket on the cashier and in the list.
		click(dialog(), R.id.b_no);
		assertTrue(standIn.tickets.containsKey(ticket));
		assertEquals(1, list.getAdapter().getCount());

		// Yes cancels it on the cashier and removes its row.
		row(list, 0).findViewById(R.id.b_delticket).performClick();
		click(dialog(), R.id.b_yes);
		assertFalse(standIn.tickets.containsKey(ticket));
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Types the code and presses b_lock, which the unlock dialog labels "Unlock".
	 */
	static void enterCode(Dialog lock, String code) {
		((TextView) lock.findViewById(R.id.et_code)).setText(code);
		click(lock, R.id.b_lock);
	}

	@Test
	public void lockForCustomersHidesTheControlsAndUnlocksOnlyWithTheSameCode() {
		TablesActivity tables = openTable1();
		click(tables, R.id.b_options);
		click(dialog(), R.id.b_lock);
		Dialog lock = dialog();
		// A blank code is refused, the dialog stays open and the mode stays NormalMode.
		enterCode(lock, "  ");
		assertTrue(lock.isShowing());
		assertEquals(ApplicationMode.NormalMode, app.UserMode);
		// An 11-digit code is refused as well.
		enterCode(lock, "99999999999");
		assertTrue(lock.isShowing());
		// " 1234 " locks, and "1234 " unlocks later, so spaces around the code do not count.
		enterCode(lock, " 1234 ");
		assertFalse(lock.isShowing());
		assertEquals(ApplicationMode.LockForCustomersMode, app.UserMode);
		// While locked, options, the saloon label and the add-ticket button are gone, and help
		// stays visible.
		for (int id : new int[] { R.id.b_options, R.id.tv_currentSaloon, R.id.b_addticket })
			assertEquals(View.GONE, tables.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, tables.findViewById(R.id.b_help).getVisibility());

		click(tables, R.id.b_done);
		Dialog unlock = dialog();
		assertEquals("Unlock", ((Button) unlock.findViewById(R.id.b_lock)).getText().toString());
		// A different code leaves the screen locked.
		enterCode(unlock, "9999");
		assertTrue(unlock.isShowing());
		assertEquals(View.GONE, tables.findViewById(R.id.b_options).getVisibility());
		enterCode(unlock, "99999999999");
		assertTrue(unlock.isShowing());
		// The matching code restores NormalMode, shows options again and hides b_done.
		enterCode(unlock, "1234 ");
		assertEquals(ApplicationMode.NormalMode, app.UserMode);
		assertEquals(View.VISIBLE, tables.findViewById(R.id.b_options).getVisibility());
		assertEquals(View.GONE, tables.findViewById(R.id.b_done).getVisibility());
	}

	@Test
	public void logoutGoesBackToLoginLeavingTheScreensBehind() {
		TablesActivity tables = openTable1();
		click(tables, R.id.b_options);
		click(dialog(), R.id.b_logout);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Logout starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, so the screens before it
		// leave the task, and it finishes this screen.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(tables.isFinishing());
	}

	@Test
	public void syncUpdatesTheLocalDataUnderTheProgressDialog() throws Exception {
		TablesActivity tables = openTable1();
		// The table is renamed in the cloud before the sync, and after the progress dialog closes
		// the local row carries the new name.
		standIn.cloud.getJSONArray("GetAllTables").getJSONObject(0).put("Description", "Table 1A");
		click(tables, R.id.b_options);
		click(dialog(), R.id.b_sync);
		Dialog progress = dialog();
		assertEquals(tables.getString(R.string.updating_local_db), text(progress.getWindow().getDecorView(), R.id.tv_promessage));
		// The sync finishes on another thread, so the test polls for the progress dialog to close.
		waitFor(() -> !progress.isShowing());
		assertEquals("Table 1A", app.manager.GetTableById(localId("GetAllTables", "Table 1A")).Description);

		// With GetAllTables gone the sync fails, and its 404 message is shown in a dialog.
		standIn.cloud.remove("GetAllTables");
		click(tables, R.id.b_options);
		click(dialog(), R.id.b_sync);
		waitFor(() -> dialog().findViewById(R.id.tv_message) != null);
		assertEquals("Cloud service GetAllTables answered 404", dialogMessage());
	}
}
