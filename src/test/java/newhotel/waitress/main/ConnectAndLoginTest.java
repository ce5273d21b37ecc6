/*
 * Drives the launcher and LoginActivity against the cashier that standIn serves from
 * stubs/sample-hotel.json. The tests then check the state the app keeps: tcpClient, repo, manager,
 * and the current stand, cashier and hotel ids. Steps that finish on other threads, such as login
 * dialogs, price updates and socket closing, are awaited with waitFor rather than assumed. Tests
 * that stop standIn start it again from the same file before they end.
 */
package newhotel.waitress.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import java.lang.reflect.Proxy;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import newhotel.waitress.utils.TcpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import software.fenlevel.com.pocket.pos.R;
import standin.CashierStandIn;

/**
 * Discovery, connecting to a stand, logging in, the cloud sync and the prices,
 * reconnecting.
 */
public class ConnectAndLoginTest extends WaiterTestCase {

	/**
	 * Reads each adapter item's toString, which for the launcher list is the "cashier : stand"
	 * text compared below.
	 */
	static String[] rows(ListView list) {
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list.getAdapter().getItem(i).toString();
		return rows;
	}

	@Test
	public void launcherListsEveryStandOfTheCashierAndRefreshes() throws Exception {
		ConnectToCashierActivity launcher = launch(ConnectToCashierActivity.class, null);
		ListView list = view(launcher, R.id.connect_to_cashier_listView);
		assertArrayEquals(new String[] { "Main Cashier : Bar", "Main Cashier : Terrace" }, rows(list));
		// An SSLSession where every method throws SSLPeerUnverifiedException, so any check of the
		// peer's identity fails.
		SSLSession noCertificate = (SSLSession) Proxy.newProxyInstance(null, new Class<?>[] { SSLSession.class }, (proxy, method, args) -> {
			throw new SSLPeerUnverifiedException("no certificate");
		});
		// The default hostname verifier must answer false for such a session rather than accept it
		// or throw.
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("cloud.example", noCertificate));

		click(launcher, R.id.b_refresh);
		assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ListView) view(launcher, R.id.connect_to_cashier_listView)).getAdapter().getCount());

		// With no cashier answering, a refresh must leave the list with no rows.
		standIn.stop();
		click(launcher, R.id.b_refresh);
		assertEquals(0, list.getChildCount());
		standIn = CashierStandIn.start("stubs/sample-hotel.json");
	}

	@Test
	public void touchingARowConnectsToTheStandAndOpensLogin() {
		LoginActivity login = connect("Main Cashier : Terrace");
		assertNotNull(login);
		// The stand and cashier ids are compared as UUIDs against the ids in standIn's data.
		assertEquals(UUID.fromString(id("GetAllStands", "Terrace")), app.currentStandId);
		assertEquals(UUID.fromString(standIn.data.optString("CashierId")), app.currentCashierId);
		assertEquals(standIn.getPort(), app.tcpClient.port);
		assertEquals(TcpClient.TcpClientStatus.Connected, app.tcpClient.getTcpClient().getStatus());
	}

	@Test
	public void loginOpensTheSaloonsAndAsksBeforeUpdatingExistingData() {
		loginToBar();
		assertEquals("Anna Waitress", app.getCurrentUser().Description);
		assertEquals(UUID.fromString(standIn.data.optString("HotelId")), app.hotel);

		// Local data exists now: the second login asks, and No goes straight to the saloons.
		LoginActivity login = connect("Main Cashier : Bar");
		// The first login, inside loginToBar, synced without asking. Now that local data exists,
		// this login must ask first.
		typeLogin(login, "luis", "abcd", "77");
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("Do you want update your data from Cloud", dialogMessage());
		click(dialog(), R.id.b_no);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(next() instanceof SaloonsActivity);
		assertEquals("Luis Waiter", app.getCurrentUser().Description);

		// The exit button finishes the login screen it was pressed on.
		click(login = connect("Main Cashier : Bar"), R.id.b_exit);
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedLoginShowsTheErrorAndClearsThePassword() {
		LoginActivity login = connect("Main Cashier : Bar");
		typeLogin(login, "anna", "wrong", "77");
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(login.getString(R.string.loginFailed), dialogMessage());
		// After a refused login the password field is emptied and no activity has been started.
		assertEquals("", text(login.getWindow().getDecorView(), R.id.et_password));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void noCashierLeftShowsConnectionLostAndAcceptGoesBackToDiscovery() throws Exception {
		LoginActivity login = connect("Main Cashier : Bar");
		// The client is stopped and the cashier shut down, and the test waits for status Closed,
		// so the login below finds no live connection.
		app.tcpClient.Stop();
		standIn.stop();
		waitFor(() -> app.tcpClient.getTcpClient().getStatus() == TcpClient.TcpClientStatus.Closed);
		typeLogin(login, "anna", "1234", "77");
		// The dialog is already showing when typeLogin returns.
		assertTrue(login.connection_lost_dialog.isShowing());

		click(login.connection_lost_dialog, R.id.b_accept);
		assertTrue(next() instanceof ConnectToCashierActivity);
		standIn = CashierStandIn.start("stubs/sample-hotel.json");
	}

	/**
	 * Counts rows in one table with DatabaseUtils.queryNumEntries.
	 */
	static long rows(SQLiteDatabase db, String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void theCloudCatalogueIsStoredInSqlite() throws Exception {
		// The color is set in the cloud data before the sync, so the stored product must carry it;
		// it is read back from Caesar Salad below.
		standIn.cloud.getJSONArray("GetAllProducts").getJSONObject(0).put("color", 0xFF2E7D32);
		loginToBar();
		SQLiteDatabase db = app.manager.getSQLiteDB();
		String[] tables = { "cashiers", "stands", "saloons", "tables", "categories", "products", "menus", "separators",
				"cancellationReasons", "StandCashierTbl", "StandSaloonTbl", "ProductStandCategoryTbl", "ProductMenuSeparatorTbl", "users" };
		// These counts match the table names by index; for example the 9 in
		// ProductStandCategoryTbl is the product links of both stands together, and the 1 in users
		// is the single logged-in user.
		long[] expected = { 1, 2, 2, 5, 15, 7, 1, 2, 2, 2, 3, 9, 2, 1 };
		for (int i = 0; i < tables.length; i++)
			assertEquals(tables[i], expected[i], rows(db, tables[i]));
		assertEquals("Grilled salmon with rice", app.ofUi_getProduct(localId("GetAllProducts", "Salmon")).Description);
		assertEquals(0xFF2E7D32, app.ofUi_getProduct(localId("GetAllProducts", "Caesar Salad")).Color);
		// The user row's local Id is the hashCode of the first user's UUID, the scheme Repository
		// uses.
		assertEquals(UUID.fromString(standIn.data.optJSONArray("Users").optJSONObject(0).optString("Id")).hashCode(),
				app.manager.GetAllUsers().get(0).Id);
	}

	@Test
	public void aSecondSyncUpdatesRowsInsteadOfDuplicatingThem() throws Exception {
		loginToBar();
		standIn.cloud.getJSONArray("GetAllSaloons").getJSONObject(0).put("Description", "Main Hall");
		// A second sync is run directly on app.repo; unchanged counts mean rows were replaced by
		// Id and not appended.
		app.repo.CreateOrUpdateLocal();
		SQLiteDatabase db = app.manager.getSQLiteDB();
		assertEquals(2, rows(db, "saloons"));
		assertEquals(9, rows(db, "ProductStandCategoryTbl"));
		assertEquals(1, rows(db, "users"));
		// The renamed saloon is found under its new name and carries it locally.
		int hall = localId("GetAllSaloons", "Main Hall");
		assertEquals("Main Hall", app.ofUi_getAllSaloons().stream().filter(s -> s.Id == hall).findFirst().get().Description);
	}

	@Test
	public void aFailingCloudShowsItsMessage() {
		// Without GetAllMenus the cloud answers 404 for that service, and the dialog must show
		// Repository's message word for word.
		standIn.cloud.remove("GetAllMenus");
		LoginActivity login = connect("Main Cashier : Bar");
		typeLogin(login, "anna", "1234", "77");
		// The test waits for a dialog that has tv_message, the error dialog, and then requires the
		// progress dialog to be closed.
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_message) != null);
		assertEquals("Cloud service GetAllMenus answered 404", dialogMessage());
		assertFalse(login.progress.isShowing());
	}

	@Test
	public void theStandsPricesAreStored() {
		loginToBar();
		int salmon = localId("GetAllProducts", "Salmon");
		// Prices arrive after login on another thread, so Salmon's 14.0 is polled for, while
		// Mojito's Price is expected to stay 0.0.
		waitFor(() -> app.ofUi_getProduct(salmon).Price == 14.0);
		assertEquals(0.0, app.ofUi_getProduct(localId("GetAllProducts", "Mojito")).Price, 0);
	}

	@Test
	public void aLostConnectionReconnectsToTheSameHost() throws Exception {
		connect("Main Cashier : Bar");
		// With the cashier still listening, recovering from a lost connection reconnects to the
		// same port.
		assertTrue(app.ConnectionLost());
		assertEquals(standIn.getPort(), app.tcpClient.port);
		assertTrue(app.tcpClient.WaitForConnectionToStablish(5));
	}

	@Test
	public void whenTheOldAddressIsGoneDiscoveryFindsTheSameCashier() throws Exception {
		connect("Main Cashier : Bar");
		WifiManager wifi = onLoopback(RuntimeEnvironment.getApplication());
		int oldPort = standIn.getPort();
		standIn.stop();
		standIn = CashierStandIn.start("stubs/sample-hotel.json");
		// The restarted cashier listens on a new port, so the old address no longer answers and
		// the app must find it again through ConnectionLost(wifi).
		assertNotEquals(oldPort, standIn.getPort());

		// After recovery the client points at the new port and is Connected.
		assertTrue(app.ConnectionLost(wifi));
		assertEquals(standIn.getPort(), app.tcpClient.port);
		assertEquals(TcpClient.TcpClientStatus.Connected, app.tcpClient.getTcpClient().getStatus());
	}
}
