package newhotel.waitress.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import newhotel.waitress.models.Saloon;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import software.fenlevel.com.pocket.pos.R;
import standin.CashierStandIn;

/**
 * Starts the cashier and cloud stand-in on loopback for each test and walks the waiter's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WaiterTestCase {

	protected CashierStandIn standIn;
	protected MyApp app;

	@Before
	public void startStandIn() throws Exception {
		standIn = CashierStandIn.start("stubs/sample-hotel.json");
		app = (MyApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopStandIn() throws Exception {
		if (app.tcpClient != null)
			app.tcpClient.Stop();
		standIn.stop();
	}

	/** Sets the activity's DhcpInfo to 127.0.0.1 / 255.255.255.255, then runs it to resumed. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		onLoopback(controller.get());
		last = controller;
		return controller.setup().get();
	}

	/** The controller of the activity launched last. */
	public static ActivityController<? extends Activity> last;

	public static WifiManager onLoopback(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf(wifi).setDhcpInfo(dhcp);
		return wifi;
	}

	/** The next activity started, launched as the app would start it. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		try {
			return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds, at most fifteen seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up on the view, as the app's touch listeners expect. */
	public static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String dialogMessage() {
		return ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString();
	}

	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The launcher's row for the stand, touched. */
	public LoginActivity connect(String row) {
		ConnectToCashierActivity launcher = launch(ConnectToCashierActivity.class, null);
		ListView list = (ListView) launcher.findViewById(R.id.connect_to_cashier_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(row)) {
				list.performItemClick(list, i, i);
				return (LoginActivity) next();
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** Types the credentials and presses Login. */
	public static void typeLogin(LoginActivity login, String user, String password, String code) {
		((TextView) login.findViewById(R.id.et_username)).setText(user);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		((TextView) login.findViewById(R.id.et_code)).setText(code);
		click(login, R.id.b_login);
	}

	public static <T extends View> T view(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list's row, laid out. */
	public static View row(ListView list, int position) {
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The stand-in's id of the cloud item of that service with that description. */
	public String id(String service, String description) {
		try {
			JSONArray items = standIn.cloud.getJSONArray(service);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (item.getString("Description").equals(description) || item.optString("Abbre").equals(description))
					return item.getString("Id");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + description);
	}

	public int localId(String service, String description) {
		return new MyUUID(id(service, description)).getHashCode();
	}

	/** Another waiter's ticket on the table, submitted to the cashier: its id. */
	public String seedTicket(String table, String product, int quantity) {
		String ticketId = UUID.randomUUID().toString();
		String reply = standIn.handle(String.format("{Action:\"SubmitTicketData\",Content:{Id:\"%s\",StandId:\"%s\",CashierId:\"%s\","
				+ "TableId:\"%s\",UserId:\"%s\",Description:\"\",Paxs:3,Orders:[{ProductId:\"%s\",Quantity:%d}]}}",
				ticketId, id("GetAllStands", "Bar"), standIn.data.optString("CashierId"), id("GetAllTables", table),
				UUID.randomUUID(), id("GetAllProducts", product), quantity));
		assertTrue(reply, reply.contains("Valid"));
		return ticketId;
	}

	/** Discovery, the Bar stand and Anna's login on an empty database, up to the saloons. */
	public SaloonsActivity loginToBar() {
		LoginActivity login = connect("Main Cashier : Bar");
		typeLogin(login, "anna", "1234", "77");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return (SaloonsActivity) next();
	}

	/** The saloon's group, found by its name. */
	public static int group(ExpandableListView list, String saloon) {
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			if (((Saloon) list.getExpandableListAdapter().getGroup(i)).Description.equals(saloon))
				return i;
		throw new AssertionError("no saloon " + saloon);
	}

	/** Table 1 of the Dining Room touched, after logging in to the Bar. */
	public TablesActivity openTable1() {
		ExpandableListView list = view(loginToBar(), R.id.saloonslist);
		int dining = group(list, "Dining Room");
		list.expandGroup(dining);
		GridView grid = (GridView) row(list, dining + 1).findViewById(R.id.gridView);
		touch(grid.getAdapter().getView(0, null, grid));
		return (TablesActivity) next();
	}

	/** A new ticket created on the table. */
	public TicketActivity newTicket(TablesActivity tables, String description) {
		click(tables, R.id.b_addticket);
		Dialog create = dialog();
		((TextView) create.findViewById(R.id.et_description)).setText(description);
		click(create, R.id.b_create);
		return (TicketActivity) next();
	}
}
