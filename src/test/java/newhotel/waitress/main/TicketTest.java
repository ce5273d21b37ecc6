/*
 * Opens a fresh ticket named "Window" on Table 1, then drives TicketActivity's menu grid, category
 * buttons, product rows and orders table. It checks the waiter side in app.CurrentTicket and
 * app.Orders, and the cashier side in standIn.tickets, keyed by the ticket's UUID string. The
 * helpers all read the ticket field, so it must be replaced whenever the activity is recreated.
 * Product prices used here are 7.5 for Caesar Salad, 5.0 for Tomato Soup and 14.0 for Salmon.
 */
package newhotel.waitress.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newhotel.waitress.models.Category;
import newhotel.waitress.models.Order;
import newhotel.waitress.utils.ApplicationMode;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import software.fenlevel.com.pocket.pos.R;

/**
 * The ticket screen: the menu, orders, the ticket's own actions and the
 * lock for customers.
 */
public class TicketTest extends WaiterTestCase {

	/**
	 * The ticket screen under test; it is reassigned after a configuration change because a new
	 * activity takes over.
	 */
	TicketActivity ticket;

	TicketActivity openNewTicket() {
		return ticket = newTicket(openTable1(), "Window");
	}

	/**
	 * The grid of menus sits in the first child of ll_products. This gives null when that child
	 * has no gv_menus, which add() uses to tell whether the grid is still showing.
	 */
	GridView menus() {
		return (GridView) ((ViewGroup) view(ticket, R.id.ll_products)).getChildAt(0).findViewById(R.id.gv_menus);
	}

	/**
	 * Clicks every menu whose Description matches name.
	 */
	void openMenu(String name) {
		GridView grid = menus();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((Category) grid.getAdapter().getItem(i)).Description.equals(name))
				grid.performItemClick(null, i, i);
		idle();
	}

	/**
	 * Flattens the product views of every category row in lv_products, in list order.
	 */
	List<View> products() {
		List<View> rows = new ArrayList<View>();
		ListView cat3 = view(ticket, R.id.lv_products);
		for (int i = 0; i < cat3.getAdapter().getCount(); i++) {
			ViewGroup products = (ViewGroup) row(cat3, i).findViewById(R.id.ll_products);
			for (int p = 0; p < products.getChildCount(); p++)
				rows.add(products.getChildAt(p));
		}
		return rows;
	}

	/**
	 * Returns the first product row whose name matches, and fails the test when there is none.
	 */
	View product(String name) {
		for (View row : products())
			if (text(row, R.id.tv_name).equals(name))
				return row;
		throw new AssertionError("no product " + name);
	}

	/** The product touched in the first menu's first categories. */
	void add(String name) {
		// Food is opened only while the menu grid is showing; once opened, its products stay on
		// screen for later calls.
		if (menus() != null)
			openMenu("Food");
		touch(product(name));
	}

	/**
	 * The cashier's Orders array for the current ticket, found by its UUID string.
	 */
	JSONArray cashierOrders() {
		return standIn.tickets.get(app.CurrentTicket.Global_Id.getUUID().toString()).optJSONArray("Orders");
	}

	/**
	 * Switches to the orders tab first. Child 0 of t_orders is not an order, so order i is child i
	 * + 1.
	 */
	View orderRow(int i) {
		click(ticket, R.id.b_taborders);
		return ((TableLayout) view(ticket, R.id.t_orders)).getChildAt(i + 1);
	}

	/**
	 * Clicking an order row opens its options dialog, which is returned.
	 */
	Dialog orderOptions(int i) {
		orderRow(i).performClick();
		idle();
		return dialog();
	}

	@Test
	public void theMenuShowsTheStandsCategoriesAndTheirProducts() {
		openNewTicket();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menus().getAdapter().getCount(); i++)
			names.add(((Category) menus().getAdapter().getItem(i)).Description);
		// The stand's menus are Food then Drinks, in that order.
		assertEquals(List.of("Food", "Drinks"), names);

		openMenu("Food");
		LinearLayout cat2 = view(ticket, R.id.ll_cat2container);
		// Food shows its categories Starters and Mains as buttons, with the Starters products
		// listed.
		assertEquals("Starters", ((Button) cat2.getChildAt(0).findViewById(R.id.b_desc)).getText().toString());
		assertEquals("Mains", ((Button) cat2.getChildAt(1).findViewById(R.id.b_desc)).getText().toString());
		View caesar = product("Caesar Salad");
		// The long description is shortened to "Romaine ...", and the badge stays hidden while no
		// order of the product exists.
		assertEquals("Romaine ...", text(caesar, R.id.tv_desc));
		assertEquals("7.5", text(caesar, R.id.tv_price));
		assertEquals(View.GONE, caesar.findViewById(R.id.b_globe).getVisibility());
		assertEquals("Soup of the day", text(product("Tomato Soup"), R.id.tv_desc));

		// Pressing Mains lists Salmon, whose image is set.
		cat2.getChildAt(1).findViewById(R.id.b_desc).performClick();
		View salmon = product("Salmon");
		assertNotNull(((ImageView) salmon.findViewById(R.id.iv_prodimage)).getDrawable());
		salmon.findViewById(R.id.ib_pdetails).performClick();
		idle();
		assertEquals("Grilled salmon with rice", text(dialog().getWindow().getDecorView(), R.id.tv_productDescription));
		// The details dialog shows the full description and a gallery of two images.
		assertEquals(2, ((Gallery) dialog().findViewById(R.id.gallery)).getAdapter().getCount());
		Dialog details = dialog();
		View back = salmon.findViewById(R.id.ll_rowproductback);
		// A press held for one second on the row's back opens a new details dialog, and it adds no
		// order.
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		back.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNotSame(details, dialog());
		assertEquals("Grilled salmon with rice", text(dialog().getWindow().getDecorView(), R.id.tv_productDescription));
		assertTrue(app.Orders.isEmpty());

		view(ticket, R.id.ib_backtoMenu).performClick();
		assertNotNull(menus());

		// Switching to landscape recreates the activity, whose layout has no products tab, and the
		// ticket itself survives the change.
		RuntimeEnvironment.setQualifiers("+land");
		last.configurationChange();
		ticket = (TicketActivity) last.get();
		assertNull(view(ticket, R.id.b_tabproducts));
		assertEquals("Window", app.CurrentTicket.Description);
	}

	@Test
	public void touchingAProductSubmitsTheTicketAndShowsWhatTheCashierReturns() throws Exception {
		openNewTicket();
		add("Caesar Salad");
		// The first touch submits the ticket to the cashier, which gives it serie A/1. The order
		// is then both local and on the cashier.
		assertEquals("A/1", app.CurrentTicket.Serie);
		assertEquals(7.5, app.CurrentTicket.getSubTotal(), 0);
		assertEquals("Caesar Salad", app.CurrentTicket.orders.get(0).Description);
		assertEquals(1, cashierOrders().length());
		assertEquals("1", text(product("Caesar Salad"), R.id.b_globe));

		// A second touch adds a second order line: the subtotal becomes 2 × 7.5 = 15.0 and the
		// badge reads 2.
		add("Caesar Salad");
		assertEquals(2, cashierOrders().length());
		assertEquals(15.0, app.CurrentTicket.getSubTotal(), 0);
		assertEquals("2", text(product("Caesar Salad"), R.id.b_globe));
	}

	@Test
	public void theOrdersPaneShowsEachOrderAndTheSubtotal() {
		openNewTicket();
		add("Caesar Salad");
		add("Tomato Soup");
		// Each order row shows count, description and price.
		View first = orderRow(0);
		assertEquals("1", text(first, R.id.tv_ordercount));
		assertEquals("Caesar Salad", text(first, R.id.tv_orderdescription));
		assertEquals("$7.5", text(first, R.id.tv_orderprice));
		assertEquals("Tomato Soup", text(orderRow(1), R.id.tv_orderdescription));
		// 7.5 for Caesar Salad plus 5.0 for Tomato Soup gives the $12.5 subtotal.
		assertEquals("$12.5", text(ticket.getWindow().getDecorView(), R.id.tv_subtotal));
	}

	@Test
	public void editingAnOrderChangesItsQuantityNeverBelowOne() {
		openNewTicket();
		add("Caesar Salad");
		click(orderOptions(0), R.id.b_orderedit);
		Dialog edit = dialog();
		assertEquals("Caesar Salad", text(edit.getWindow().getDecorView(), R.id.tv_productName));
		// Down from 1 stays at 1, because quantity never drops below one.
		click(edit, R.id.ib_numeric_down);
		assertEquals("1", text(edit.getWindow().getDecorView(), R.id.tv_productQuantity));
		// Up raises it to 2, which the order row shows after the dialog closes.
		click(edit, R.id.ib_numeric_up);
		assertEquals("2", text(edit.getWindow().getDecorView(), R.id.tv_productQuantity));
		click(edit, R.id.b_close);
		assertEquals("2", text(((TableLayout) view(ticket, R.id.t_orders)).getChildAt(1), R.id.tv_ordercount));
	}

	@Test
	public void splittingMovesUnitsToANewOrderLine() {
		openNewTicket();
		add("Caesar Salad");
		click(orderOptions(0), R.id.b_orderedit);
		Dialog edit = dialog();
		// Splitting a single unit does nothing, so the same dialog stays on top.
		click(edit, R.id.b_ordersplit);
		assertSame(edit, dialog());
		// Two ups raise the quantity to 3, which can be split.
		click(edit, R.id.ib_numeric_up);
		click(edit, R.id.ib_numeric_up);
		click(edit, R.id.b_ordersplit);
		Dialog split = dialog();
		((SeekBar) split.findViewById(R.id.s_spliter)).setProgress(1);
		// With the seek bar at 1, one unit stays and 2 move to the new line.
		assertEquals("1", text(split.getWindow().getDecorView(), R.id.tv_orderquantity));
		assertEquals("2", text(split.getWindow().getDecorView(), R.id.tv_neworderquantity));
		click(split, R.id.b_split);
		// The split leaves two lines of 1 and 2 Caesar Salad, so the subtotal is 3 × 7.5 = 22.5.
		assertEquals(2, app.Orders.size());
		assertEquals(1, app.Orders.get(0).Quantity);
		assertEquals(2, app.Orders.get(1).Quantity);
		assertEquals("Caesar Salad", app.Orders.get(1).Description);
		View newLine = ((TableLayout) view(ticket, R.id.t_orders)).getChildAt(2);
		assertEquals("2", text(newLine, R.id.tv_ordercount));
		assertEquals("$22.5", text(ticket.getWindow().getDecorView(), R.id.tv_subtotal));
		// Sending the new line from its options flags the cashier's first order with March.
		newLine.performClick();
		idle();
		click(dialog(), R.id.b_ordersend);
		assertTrue(cashierOrders().optJSONObject(0).optBoolean("March"));
	}

	@Test
	public void cancellingASynchronizedOrderGoesToTheCashier() {
		openNewTicket();
		add("Caesar Salad");
		// Cancelling an order the cashier already has removes it there and locally, leaving only
		// the first child of the orders table.
		click(orderOptions(0), R.id.b_ordercancel);
		assertEquals(0, cashierOrders().length());
		assertTrue(app.CurrentTicket.orders.isEmpty());
		assertEquals(1, ((TableLayout) view(ticket, R.id.t_orders)).getChildCount());
	}

	@Test
	public void cancellingAnUnsynchronizedOrderStaysLocal() {
		openNewTicket();
		add("Caesar Salad");
		// ofUi_addOrder adds Steak locally without sending it, so it is not Syncronized.
		app.ofUi_addOrder(app.ofUi_getProduct(localId("GetAllProducts", "Steak")), null);
		Order local = app.Orders.get(1);
		assertFalse(local.Syncronized);
		// Removing it touches only local lists, and the cashier still holds its one order.
		app.ofUi_RemoveOrder(local);
		assertEquals(1, app.Orders.size());
		assertEquals(1, app.CurrentTicket.orders.size());
		assertEquals(1, cashierOrders().length());
	}

	@Test
	public void sendingAnOrderToTheKitchenAndCancellingItsDelivery() {
		openNewTicket();
		add("Caesar Salad");
		// Sending sets March on the cashier's order, and cancelling the send clears it.
		click(orderOptions(0), R.id.b_ordersend);
		assertTrue(cashierOrders().optJSONObject(0).optBoolean("March"));
		click(orderOptions(0), R.id.b_ordercancelsend);
		assertFalse(cashierOrders().optJSONObject(0).optBoolean("March"));
	}

	@Test
	public void severalOrdersAtOnce() {
		openNewTicket();
		add("Caesar Salad");
		add("Tomato Soup");
		// A long click enters multi-select mode and shows its bar.
		orderRow(0).performLongClick();
		idle();
		assertEquals(View.VISIBLE, view(ticket, R.id.ll_ordermultioptionscontainer).getVisibility());
		// Clicking the first order check box on screen leaves the second order's box checked as
		// well.
		view(ticket, R.id.chb_ordercheck).performClick();
		idle();
		TableLayout orders = view(ticket, R.id.t_orders);
		assertTrue(((CheckBox) orders.getChildAt(2).findViewById(R.id.chb_ordercheck)).isChecked());
		// Sending from the bar flags both orders and leaves multi-select mode.
		click(ticket, R.id.b_ordersend);
		assertTrue(cashierOrders().optJSONObject(0).optBoolean("March"));
		assertTrue(cashierOrders().optJSONObject(1).optBoolean("March"));
		assertEquals(View.GONE, view(ticket, R.id.ll_ordermultioptionscontainer).getVisibility());

		orderRow(0).performLongClick();
		idle();
		orders = view(ticket, R.id.t_orders);
		((CheckBox) orders.getChildAt(2).findViewById(R.id.chb_ordercheck)).performClick();
		// With only the second order checked, cancelling leaves Caesar Salad as the cashier's only
		// order.
		click(ticket, R.id.b_ordercancel);
		assertEquals(1, cashierOrders().length());
		assertEquals("Caesar Salad", cashierOrders().optJSONObject(0).optString("Name"));

		orderRow(0).performLongClick();
		idle();
		// b_endmultimode leaves the mode without acting on any order.
		click(ticket, R.id.b_endmultimode);
		assertEquals(View.GONE, view(ticket, R.id.ll_ordermultioptionscontainer).getVisibility());
	}

	@Test
	public void cancellingTheTicketAsksThenClosesIt() {
		openNewTicket();
		add("Caesar Salad");
		String id = app.CurrentTicket.Global_Id.getUUID().toString();
		// No keeps the ticket on the cashier.
		click(ticket, R.id.b_cancelticket);
		assertEquals("Do you want to cancel this ticket?", dialogMessage());
		click(dialog(), R.id.b_no);
		assertTrue(standIn.tickets.containsKey(id));
		click(ticket, R.id.b_cancelticket);
		// Yes cancels it on the cashier and finishes the screen.
		click(dialog(), R.id.b_yes);
		assertFalse(standIn.tickets.containsKey(id));
		assertTrue(ticket.isFinishing());
	}

	@Test
	public void printingTheTicket() {
		openNewTicket();
		add("Caesar Salad");
		ByteArrayOutputStream paper = new ByteArrayOutputStream();
		// The cashier's printer now writes into a byte buffer with autoflush, so the printed text
		// can be read back at once.
		standIn.printer = new PrintStream(paper, true);
		click(ticket, R.id.b_printticket);
		// The print holds a header with serie and login, one line per order with count, name and
		// price, and the total.
		assertTrue(paper.toString(), paper.toString().contains("Ticket A/1 - anna"));
		assertTrue(paper.toString().contains("1 x Caesar Salad  7.5"));
		assertTrue(paper.toString().contains("Total 7.5"));
		// printTicket reports true for the current ticket.
		assertTrue(app.printTicket(app.CurrentTicket));
	}

	@Test
	public void lockForCustomersOnTheTicketLeavesOnlyQuantityChanges() {
		openNewTicket();
		add("Caesar Salad");
		click(ticket, R.id.b_options);
		click(dialog(), R.id.b_lock);
		// Locking on the ticket screen hides the footer and options and shows b_done.
		TablesTest.enterCode(dialog(), " 42 ");
		assertEquals(ApplicationMode.LockForCustomersMode, app.UserMode);
		assertEquals(View.GONE, view(ticket, R.id.ll_footer).getVisibility());
		assertEquals(View.GONE, view(ticket, R.id.b_options).getVisibility());
		assertEquals(View.VISIBLE, view(ticket, R.id.b_done).getVisibility());

		// While locked, the order options have no send button.
		Dialog options = orderOptions(0);
		assertNull(options.findViewById(R.id.b_ordersend));
		click(options, R.id.b_orderedit);
		Dialog edit = dialog();
		// The edit dialog hides split and cancel but still lets the quantity change, here to 2.
		assertEquals(View.GONE, edit.findViewById(R.id.b_ordersplit).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.b_ordercancel).getVisibility());
		click(edit, R.id.ib_numeric_up);
		assertEquals(2, app.Orders.get(0).Quantity);

		click(ticket, R.id.b_done);
		// The 11-digit code is refused, while " 42" matches " 42 " because spaces around the code
		// do not count.
		TablesTest.enterCode(dialog(), "99999999999");
		assertEquals(ApplicationMode.LockForCustomersMode, app.UserMode);
		TablesTest.enterCode(dialog(), " 42");
		assertEquals(ApplicationMode.NormalMode, app.UserMode);
		assertEquals(View.VISIBLE, view(ticket, R.id.ll_footer).getVisibility());
	}

	@Test
	public void logoutAndSendTicketCloseTheTicketScreen() {
		openNewTicket();
		click(ticket, R.id.b_options);
		// Logout finishes the ticket screen.
		click(dialog(), R.id.b_logout);
		assertTrue(ticket.isFinishing());

		// A new ticket opened from a freshly launched tables screen is finished by sending it.
		TicketActivity second = newTicket(launch(TablesActivity.class, null), "Bar");
		click(second, R.id.b_sendticket);
		assertTrue(second.isFinishing());
	}
}
