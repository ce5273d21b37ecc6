/*
 * Holds the waiter app's shared state as the Android Application singleton and connects the
 * screens, the local database and the cashier host. Menu, category, product, saloon and table
 * lookups read from DBManager, filtered by the current stand and its used-category list. Ticket
 * and order actions that involve the host are sent as JSON requests over tcpClient, and each
 * blocks the calling thread on a CountDownLatch until the reply callback runs. Order editing works
 * on the Orders list and on the current ticket's own order list; SetCurrentTicket reloads both,
 * and blockTicket and unblockTicket guard the ticket on the host. ofUi_getTablesFromSaloon must
 * run for a table's saloon before ofUi_getTicketsInTable is called for that table, because it
 * fills the local-to-global id map the request needs. When the connection drops, ConnectionLost
 * first retries the same address and then rediscovers the host that serves the current cashier.
 */
package newhotel.waitress.main;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import newhotel.waitress.comunication.ConnectTask;
import newhotel.waitress.comunication.DiscoveryClient;
import newhotel.waitress.comunication.DiscoveryServerInfo;
import newhotel.waitress.comunication.Repository;
import newhotel.waitress.dbmanager.DBManager;
import newhotel.waitress.models.Category;
import newhotel.waitress.models.Order;
import newhotel.waitress.models.Product;
import newhotel.waitress.models.Saloon;
import newhotel.waitress.models.Table;
import newhotel.waitress.models.Ticket;
import newhotel.waitress.models.User;
import newhotel.waitress.utils.ApplicationMode;
import newhotel.waitress.utils.Messages;
import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;
import newhotel.waitress.utils.TcpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.fenlevel.com.pocket.pos.R;

@SuppressWarnings("ALL")
public class MyApp extends Application {

    /**
     * Assigned in the constructor, so any code can reach the running application object statically
     * once Android has created it.
     */
    public static MyApp Instance;

    // Database and repository
    public DBManager manager ;
    /**
     * getCurrentUser and setCurrentUser read and write repo.CurrentUser, so repo must be set
     * before either is called.
     */
    public Repository repo;
    /**
     * Default WifiManager used by the no-argument ConnectionLost overload.
     */
    public WifiManager wifi;

    // Orders
    public ArrayList<Order> Orders = new ArrayList<>();

    // Orders currently selected in the ticket
    public ArrayList<Order> SelectedOrders;

    protected boolean Orders_MultiSelect;

    // Mode in which the application is currently working. Default is NormalMode
    public ApplicationMode UserMode = ApplicationMode.NormalMode;

    // Code given when entering lock-for-customers mode, required to leave it
    private int lockForCustomersCode;

    // Hotel to which the application currently has access
    public UUID hotel;

    // Id of current cashier
    public UUID currentCashierId;

    // Id of current stand
    public UUID currentStandId;

    // TCP to communicate with the host
    public ConnectTask tcpClient;

    public boolean AllOrdersMark;

    public int SERVERPORT = 9001;

    public int ProductsPage;

    /**
     * The ticket being edited; ofUi_addOrder, ofUi_RemoveOrder and the product count read it, and
     * SetCurrentTicket replaces it, moving the old value into PreviousTicket.
     */
    public Ticket CurrentTicket;

    public String public_key;

    public Table CurrentTable;

    public String culture;

    public Messages MessagesManager = new Messages();

    public Saloon CurrentSaloon;

    /**
     * Code returned by the host when blockTicket succeeds; unblockTicket sends it back. There is a
     * single slot, so each Valid block reply overwrites the previous code.
     */
    public String BlockCode;

    public Ticket PreviousTicket;

    public MyDateTime LastModified = new MyDateTime("1989-01-10 16:00:00");

    public int MenuPosition;

    public boolean IsRunningCashierListener = false;

    public boolean IsRunningGCollector = false;

    /**
     * A null value means the menu lookups do no category filtering, while an empty list filters
     * every category out; SetCurrentUsedCategories sets one or the other.
     */
    public ArrayList<Integer> currentUsedCategories = null;
    /**
     * Ignores null, so a missing id cannot clear a stand that was already chosen.
     */
    public void SetCurrentStandId(UUID id) {
        if(id != null) {
            this.currentStandId = id;
        }
    }


    /**
     * Loads the category ids used by the current stand, keyed by the UUID's hashCode as the
     * database lookups in this class expect. With no stand the list is empty, so ofUi_getMenus and
     * the level 2 and 3 lookups return empty lists instead of everything.
     */
    public void SetCurrentUsedCategories() {
        if(this.currentStandId != null) {
            currentUsedCategories = this.getUsedCategories(this.currentStandId.hashCode());
        } else {
            currentUsedCategories = new ArrayList<>();
        }
    }

    //mapping of local id to guids
    private HashMap<Integer, MyUUID> guids = new HashMap<>();
    public MyApp() {
        MyApp.Instance = this;
    }

    // Get current user.
    public User getCurrentUser() { return repo.CurrentUser; }

    // Set current user.
    //
    // Parameters:
    // - u: User to set.
    public void setCurrentUser(final User u) { repo.CurrentUser = u; }


    // Get all saloons from the database
    public ArrayList<Saloon> ofUi_getAllSaloons() {
        // Any failure, including a null currentStandId whose hashCode call throws, yields an empty
        // list instead of an exception.
        ArrayList<Saloon> all ;
        try {
            all = manager.GetSaloonsFromStand(currentStandId.hashCode());
        } catch (Exception e){
            all = new ArrayList<>();
        }

        return all;
    }

    // Get tables from a saloon
    //
    // Parameters:
    // - saloonId: Id of the saloon from which will get tables from
    public ArrayList<Table> ofUi_getTablesFromSaloon(int saloonId) {
        //must be provided a saloon id
        ArrayList<Table> tables = manager.getTablesFrom(saloonId);

        // Sorts by Description through Comparators.TableComparator before the ids are recorded.
        Collections.sort(tables, Comparators.TableComparator);

        // Records each table's local Id to Global_Id mapping once; an id already present keeps its
        // first Global_Id. ofUi_getTicketsInTable depends on this map.
        for (int i = 0; i < tables.size(); i++) {
            //diccionario de mapeo de extraguidcode
            if (!guids.containsKey(tables.get(i).Id))
                guids.put(tables.get(i).Id, tables.get(i).Global_Id );
        }

        return tables;
    }

    // Get all tickets from a table
    //
    // Parameters:
    // - tableId: Id of the table from which to get tickets
    public ArrayList<Ticket> ofUi_getTicketsInTable(int tableId) {
        // Filled from inside the reply callback; a final list is used because the anonymous class
        // cannot assign a captured local, and its size doubles as the success signal.
        final ArrayList<Ticket> tickets = new ArrayList<>();

        try {
            CountDownLatch latch = new CountDownLatch(1);
            // Translates the local table id into its global UUID through guids. The table must
            // already have been listed by ofUi_getTablesFromSaloon, otherwise guids.get returns
            // null and the getUUID call throws.
            String requestMessage = String.format("{Action:\"RequestTableData\",Content:{StandId:\"%s\",TableId:\"%s\"}}", currentStandId, guids.get(tableId).getUUID());
            // The callback clears waitMessageResponse, parses the reply and adds one Ticket per
            // element of Content, but only when Status is Valid.
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if(status.equals("Valid")){
                            JSONArray array = jsonObj.getJSONArray("Content");
                            for (int i = 0; i < array.length(); i++) {
                                tickets.add(new Ticket().CreateFromJSON(array.get(i).toString()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Counting down in finally releases the waiting thread even when the reply
                        // is not valid JSON.
                        latch.countDown();
                    }
                }
            });
            // Waits until the callback has run; on interruption the method returns whatever
            // tickets were collected, possibly none.
            latch.await();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list covers a table with no tickets as well as a reply that was not Valid or
        // could not be parsed.
        return tickets;
    }

    // Shows a confirmation dialog, used all over the application to have the
    // user confirm things.
    //
    // Parameters:
    // - c: Context in which the dialog is created
    public Dialog getConfirmationDialog(Context c) {
        // The window background is made transparent so only the layout's own drawing shows; the
        // dialog is returned without being shown.
        Dialog confirmdialog = new Dialog(c,R.style.notitle_style);
        confirmdialog.setContentView(R.layout.confirm_alertdialog);
        confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return confirmdialog;
    }

    // Progress dialog shown while the local data is updated from the cloud.
    public Dialog GetProgressDialog(Context c) {
        Dialog progress = new Dialog(c, R.style.notitle_style);
        progress.setContentView(R.layout.progress_alertdialog);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String resultMessage = c.getResources().getString(R.string.updating_local_db);

        TextView tv_message = (TextView) progress.findViewById(R.id.tv_promessage);
        tv_message.setText(resultMessage);

        // Not cancelable, so neither the back key nor a touch outside can dismiss it; whoever
        // shows it must also dismiss it.
        progress.setCancelable(false);
        return progress;
    }

    /**
     * Builds, without showing, a dialog from lock_dialog with the same title-less, transparent
     * styling as the confirmation dialog.
     */
    public Dialog GetLockDialog(Context c) {
        Dialog lockdialog = new Dialog(c,R.style.notitle_style);
        lockdialog.setContentView(R.layout.lock_dialog);
        lockdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return lockdialog;
    }

    // Get all menus
    public ArrayList<Category> ofUi_getMenus() {
        ArrayList<Category> result = new ArrayList<>();

        // Parent id 0 selects the top-level categories.
        ArrayList<Category> menus = manager.getCategoriesOfParent(0);
        // A null from the database is passed on as null rather than turned into an empty list.
        if (menus == null)
            return null;
        // Example: with currentUsedCategories [3, 7] and top-level ids 1, 3 and 5, only the
        // category with id 3 is returned, in database order.
        if (currentUsedCategories == null) {
            return menus;
        } else {
            for (int i = 0; i < menus.size(); i++) {
                if (currentUsedCategories.contains(menus.get(i).Id)) {
                    result.add(menus.get(i));
                }
            }

            return result;
        }
    }

    // Get level 2 categories.
    public ArrayList<Category> ofUi_getCategoriesLevel2(int menu_id) {

        ArrayList<Category> result = new ArrayList<>();

		// Same filtering as ofUi_getMenus, applied to the children of menu_id.
		ArrayList<Category> categories = manager.getCategoriesOfParent(menu_id);
		if (categories == null)
			return null;

        if (currentUsedCategories == null) {
            return categories;
        }else {
            for (int i = 0; i < categories.size(); i++) {
                if (currentUsedCategories.contains(categories.get(i).Id)) {
                    result.add(categories.get(i));
                }
            }

            return result;
        }
    }

    // Get level 3 categories
    public ArrayList<Category> ofUi_getCategoriesLevel3(int cat_id) {

        ArrayList<Category> result = new ArrayList<>();
        // Children of a level 2 category, filtered the same way as the other levels.
        ArrayList<Category> categories = manager.getCategoriesOfParent(cat_id);
        if (categories == null)
            return null;

        if (currentUsedCategories == null) {
            return categories;
        }else {
            for (int i = 0; i < categories.size(); i++) {
                if (currentUsedCategories.contains(categories.get(i).Id)) {
                    result.add(categories.get(i));
                }
            }

            return result;
        }
    }

    // Get products from a category.
    public ArrayList<Product> ofUi_getProductsOf(int c) {
        // Products are looked up by the stand UUID's hashCode and the category id, so
        // currentStandId must be set.
        return manager.GetProductsOf(this.currentStandId.hashCode(), c);
    }

    // Get quantity of a product in the current ticket.
    // Product prod: the product to count.
	public int ofUi_getProductCountofTicket(Product prod) {
		int ret = 0;
        if(CurrentTicket != null){
            for (Order order : CurrentTicket.orders) {
                // Matches by comparing the order's product hash with the product's local Id.
                // Example: orders of quantity 2 and 1 for the product give 3; with no current
                // ticket the result is 0.
                if (order.Producto_Id.getHashCode() == prod.Id) {
                    ret += order.Quantity;
                }
            }
        }
		return ret;
	}

    // Get all orders from the current ticket.
    public ArrayList<Order> ofUi_getTicketOrders() {
        // Returns the live list rather than a copy, so changes made by the caller affect the
        // orders being edited.
        return Orders;

    }

    // Get a product by id.
    public Product ofUi_getProduct(int prod_id) {
        return manager.getProductById(prod_id);
    }

    // Remove an order from the current ticket.
    public Ticket ofUi_RemoveOrder(Order order) {
        // Orders already synchronized with the host are cancelled there and the host's updated
        // ticket is returned, with the local lists left untouched; null means the request failed.
        // Unsynchronized orders are only removed locally.
        if (order.Syncronized) {
            final ArrayList<Ticket> tickets = new ArrayList<>();

            try {
                CountDownLatch latch = new CountDownLatch(1);
                // Needs CurrentTicket and the order to carry global ids.
                String requestMessage = String.format("{Action:\"CancelOrder\",Content:{TicketId:\"%s\",OrderId:\"%s\"}}", CurrentTicket.Global_Id.getUUID(), order.Global_Id.getUUID());
                tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                    @Override
                    public void messageReceived(String requestMessage) {
                        tcpClient.waitMessageResponse = false;
                        JSONObject jsonObj = null;

                        try {
                            jsonObj = new JSONObject(requestMessage);
                            String status = jsonObj.getString("Status");
                            if (status.equals("Valid")) {
                                tickets.add(new Ticket().CreateFromJSON(jsonObj.getString("Content")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                latch.await();

                if(tickets.size() > 0 )
                    return tickets.get(0);
               } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        } else {
            // Removed from both lists, because the current ticket's orders and Orders are kept
            // side by side.
            CurrentTicket.orders.remove(order);
            Orders.remove(order);
            return CurrentTicket;
        }
    }

    // Get all orders with the given product.
    public ArrayList<Order> ofUi_getOrdersByProduct(Product prod) {
		return null;
    }

    // Add a product to the current ticket.
    public void ofUi_addOrder(Product prod, Order order) {

        // A null order means the product is not yet on the ticket, so a new unsynchronized order
        // of quantity 1 is built; otherwise the given order just gains one unit.
        if (order==null) {
            Order newOrder= new Order();
            // The local Id is the list size at insertion, for example 0 for the first order.
            newOrder.Id = Orders.size();
            newOrder.Cancelled = false;
            newOrder.Description=prod.Name;
            newOrder.Producto_Id = prod.Global_Id;
            newOrder.Price=prod.Price;
            newOrder.Quantity=1;
            newOrder.Syncronized = false;
            // Links the order to the current ticket's global id, so CurrentTicket must be
            // non-null.
            newOrder.Ticket =  CurrentTicket.Global_Id;
            // Added to both Orders and the ticket's own list so that the subtotal and the product
            // count both see it.
            Orders.add(newOrder);
            CurrentTicket.orders.add(newOrder);
        } else {
            order.Quantity++;
        }
	}

    // Get current ticket subtotal
    public double ofUi_getCurrentTicketSubTotal() {
        // Sums over Orders rather than CurrentTicket.orders. Example: 3 at 2.5 plus 2 at 1.0 gives
        // 9.5.
        double sum = 0;
        for (Order order : Orders) {
            sum += order.Price * order.Quantity;
        }
        return sum;
    }

    // Send an order to the kitchen to be completed.
    //
    // Parameters:
    // - order: Order about which information will be send
    public void ofUi_sendOrder(Order order) {
        // Only a success marker for the callback; nothing is reported back to the caller.
        final ArrayList<Order> orders = new ArrayList<>();

        try {
            CountDownLatch latch = new CountDownLatch(1);
            // Identifies the order and its ticket by global ids, so the order must have a
            // Global_Id.
            String requestMessage = String.format("{Action:\"SendToKitchen\",Content:{OrderId:\"%s\",TicketId:\"%s\"}}",order.Global_Id.getUUID(), order.Ticket.getUUID());
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if (status.equals("Valid")) {
                            orders.add(new Order());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });

            latch.await();
            if(orders.size() > 0 )
                return;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ofUi_cancelOrderDelivery(Order order) {

        final ArrayList<Order> orders = new ArrayList<>();

        try {
            CountDownLatch latch = new CountDownLatch(1);
            // Same request pattern as ofUi_sendOrder but with the SendVoidToKitchen action; the
            // outcome is not reported to the caller.
            String requestMessage = String.format("{Action:\"SendVoidToKitchen\",Content:{OrderId:\"%s\",TicketId:\"%s\"}}",order.Global_Id.getUUID(), order.Ticket.getUUID());
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if (status.equals("Valid")) {
                            orders.add(new Order());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();

            if(orders.size() > 0 )
                return;
            else
                return;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Add a new order to the selection in the current ticket
    //
    // Parameters:
    // - order: Order to add to the selection
    public void addOrderToSelection(Order order) {
        // SelectedOrders has no initializer in this class, so it must be assigned before any order
        // is selected.
        this.SelectedOrders.add(order);
    }

    // Remove an order from the selection
    //
    // Parameters:
    // - order: Order to remove from the selection
    public void removeOrderFromSelection(Order order) {
        if (this.SelectedOrders.contains(order)) {
            this.SelectedOrders.remove(order);
        }
    }

    // Cancel all orders selected in the current ticket
    public Ticket cancelSelectedOrders() {
        // Returns only the ticket from the last removal, and null when nothing is selected.
        Ticket t = null;
        for (int i = 0; i< this.SelectedOrders.size();i++) {
            t = ofUi_RemoveOrder(this.SelectedOrders.get(i));
        }
        return t;
    }

    // Send all orders selected in the current ticket
    public void sendSelectedOrders() {
        // Each order is a separate blocking request, so the calling thread waits for every one in
        // turn.
        for (int i = 0; i< this.SelectedOrders.size();i++) {
            ofUi_sendOrder(this.SelectedOrders.get(i));
        }
    }

    // Cancel deliveries of all orders selected in the current ticket
    public void cancelDeliverySelectedOrders() {
        for (int i = 0; i< this.SelectedOrders.size();i++) {
            ofUi_cancelOrderDelivery(this.SelectedOrders.get(i));
        }
    }

    // Change the quantity of an order
    public void ofUi_editOrderQuantity(Order order, int newquantity){
        // Sets the quantity directly, with no range check and no request to the host.
        order.Quantity = newquantity;
    }

    /**
     * Copies an existing order with a new quantity and appends it to Orders only, not to
     * CurrentTicket.orders. The copy keeps the source's Global_Id and synchronization flag and
     * takes the list size as its local Id.
     */
    public void ofUi_addOrderFrom(Order already,int newQuantity) {

        Order order = new Order();
        order.Id = Orders.size();
        order.Cancelled = already.Cancelled;
        order.Description=already.Description;
        order.Price = already.Price;
        order.Producto_Id = already.Producto_Id;
        order.Quantity = newQuantity;
        order.Syncronized = already.Syncronized;
        order.Global_Id = already.Global_Id;
        order.Ticket = already.Ticket;
        Orders.add(order);
    }

    // Restart the connection to the same host and port
    public Boolean Reconnect() {
        Log.d("RECONNECT","RECONNECT");

        // The stopped task's ip, port, wifi and listener are read to build its replacement before
        // the field is reassigned.
        this.tcpClient.Stop();
        this.tcpClient = new ConnectTask(null,this.tcpClient.ip,this.tcpClient.port, this.tcpClient.wifi,this.tcpClient._listener);
        // Starts the new task, passes 8 to WaitForConnectionToStablish and returns that result.
        this.tcpClient.execute();
        return this.tcpClient.WaitForConnectionToStablish(8);
    }


    /**
     * Stops the current connection, runs discovery, and connects to the first responder whose
     * Content.Cashier.Id equals cashierId, using that responder's ip and the Port from its data.
     * Returns false when no responder matches; malformed discovery data throws JSONException to
     * the caller.
     */
    public Boolean ReconnectSameCashier(UUID cashierId, WifiManager wifi) throws JSONException {
        Log.d("ReconnectSameCashier", "ReconnectSameCashier");

        this.tcpClient.Stop();
        ArrayList<DiscoveryServerInfo> servers = DiscoveryClient.findServer(wifi);
        for (DiscoveryServerInfo discoveryServerInfo : servers) {
            JSONObject json = new JSONObject(discoveryServerInfo.data);
            UUID casId = UUID.fromString(json.getJSONObject("Content").getJSONObject("Cashier").getString("Id"));
            if (casId.equals(cashierId)) {
                // ip and port are written onto the stopped task first, then copied into the new
                // ConnectTask along with its wifi and listener.
                this.tcpClient.ip = discoveryServerInfo.ip;
                this.tcpClient.port = json.getInt("Port");

                this.tcpClient = new ConnectTask(null,this.tcpClient.ip,this.tcpClient.port, this.tcpClient.wifi,this.tcpClient._listener);
                this.tcpClient.execute();
                return this.tcpClient.WaitForConnectionToStablish(5);
            }
        }
        return false;
    }

    public Boolean ConnectionLost(WifiManager wifi) throws JSONException {
        // Short-circuits, so rediscovery runs only when reconnecting to the previous address
        // fails.
        return Reconnect() || ReconnectSameCashier(this.currentCashierId, wifi);
    }

    /**
     * Uses the wifi field instead of a parameter; both overloads look for currentCashierId.
     */
    public Boolean ConnectionLost() throws JSONException {
        return Reconnect() || ReconnectSameCashier(this.currentCashierId, wifi);
    }

    // Switch the application to lock-for-customers mode.
    public boolean ofUi_BeginLockForCustomers(int code) {
        // Stores the unlock code and always returns true.
        this.lockForCustomersCode = code;
        this.UserMode = ApplicationMode.LockForCustomersMode;
        return true;
    }

    // Switch the application back to normal mode.
    public boolean ofUi_EndLockForCustomers(int code) {
        // Only a mismatched code while locked is refused. Example: after locking with 1234, ending
        // with 1111 returns false and 1234 returns true; outside lock mode any code returns true.
        if (this.UserMode == ApplicationMode.LockForCustomersMode && code != this.lockForCustomersCode) {
            return false;
        }

        this.UserMode = ApplicationMode.NormalMode;
        return true;
    }


    // Cancel an invoice
    public Boolean cancelTicket(Ticket ticket) {
        // A ticket with a null or empty Serie counts as success without any request; printTicket,
        // blockTicket and unblockTicket open with the same check.
        if(ticket.Serie == null || ticket.Serie.isEmpty() )
                return true;

        final ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            CountDownLatch latch = new CountDownLatch(1);
            String requestMessage = String.format("{Action:\"CancelTicket\",Content:{TicketId:\"%s\"}}", ticket.Global_Id.getUUID()) ;
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if (status.equals("Valid")) {
                            tickets.add(new Ticket());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
            // True only when the host answered with Status Valid.
            return tickets.size() > 0 ;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Print an invoice
    public Boolean printTicket(Ticket ticket) {
        if(ticket.Serie == null || ticket.Serie.isEmpty() )
                return true;

        final ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            CountDownLatch latch = new CountDownLatch(1);
            // Sends the current user's name and the cashier and stand ids along with the ticket
            // id, so a current user must be set.
            String requestMessage = String.format("{Action:\"PrintTicket\",Content:{TicketId:\"%s\", UserName:\"%s\", CashierId:\"%s\", StandId:\"%s\"}}", ticket.Global_Id.getUUID(), this.getCurrentUser().Username, this.currentCashierId, this.currentStandId) ;
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if (status.equals("Valid")) {
                            tickets.add(new Ticket());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
            return tickets.size() > 0 ;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Mark current ticket and lock it so no one else can modify it.
    public Boolean blockTicket(Ticket ticket) {
        if(ticket.Serie == null || ticket.Serie.isEmpty() )
                return true;

        final ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            CountDownLatch latch = new CountDownLatch(1);
            String requestMessage = String.format("{Action:\"BlockTicket\",Content:{TicketId:\"%s\"}}", ticket.Global_Id.getUUID()) ;
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if (status.equals("Valid")) {
                            // Stores the Content string as the block code; success also needs that
                            // code to be non-empty.
                            BlockCode = jsonObj.getString("Content");
                            if (BlockCode != null && !BlockCode.isEmpty())
                                tickets.add(new Ticket());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
            return tickets.size() > 0 ;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Release a ticket locked with blockTicket, using the stored block code.
    public Boolean unblockTicket(Ticket ticket) {
        if(ticket.Serie == null || ticket.Serie.isEmpty() )
            return true;

        final ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            CountDownLatch latch = new CountDownLatch(1);
            // Sends back the stored BlockCode, which therefore has to come from a blockTicket call
            // for this same ticket.
            String requestMessage = String.format("{Action:\"UnblockTicket\",Content:{TicketId:\"%s\", Code:\"%s\"}}", ticket.Global_Id.getUUID(), this.BlockCode) ;
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if (status.equals("Valid")) {
                            // Success needs both a Valid status and a Content value of true.
                            Boolean b = jsonObj.getBoolean("Content");
                            if (b)
                                tickets.add(new Ticket());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
            return tickets.size() > 0 ;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Sends the whole ticket as JSON and returns the host's version parsed from Content. Returns
     * null when the status is not Valid, the reply cannot be parsed, or serializing or waiting
     * fails.
     */
    public Ticket submitTicket(Ticket ticket) {
        final ArrayList<Ticket> ret = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);

        try {
            String requestMessage = String.format("{Action:\"SubmitTicketData\",Content:%s}", ticket.toJSON()) ;
            tcpClient.SendMessageSync(requestMessage, 5, 5, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String requestMessage) {
                    tcpClient.waitMessageResponse = false;
                    JSONObject jsonObj = null;

                    try {
                        Log.i("SUBMIT_TICKET", "111111");
                        jsonObj = new JSONObject(requestMessage);
                        String status = jsonObj.getString("Status");
                        if(status.equals("Valid")){
                            JSONObject ticketObj = jsonObj.getJSONObject("Content");
                            ret.add(new Ticket().CreateFromJSON(ticketObj.toString()));
                        }
                        Log.i("SUBMIT_TICKET", "222222");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.size() > 0 ? ret.get(0): null;
    }

    // Set currently selected ticket. Returns false if the ticket could not be locked.
    public boolean SetCurrentTicket(Ticket ticket, Boolean isNew) {
        // Orders is cleared first and refilled from the new ticket's orders, so unsaved entries in
        // the old list are dropped.
        this.Orders.clear();
        if(ticket != null) {
            if(ticket.orders != null) {
                for (Order order : ticket.orders) {
                    this.Orders.add(order);
                }
            }
            // An existing ticket must be locked on the host; if that fails, the ticket still
            // becomes current but false is returned. New tickets skip the lock.
            if(!isNew && !blockTicket(ticket)) {
                this.PreviousTicket = this.CurrentTicket;
                this.CurrentTicket = ticket;
                return false;
            }

        } else {
            // Selecting null releases the lock on the ticket being left.
            if(this.CurrentTicket != null)
                this.unblockTicket(this.CurrentTicket);
        }
        // The ticket being replaced moves into PreviousTicket.
        this.PreviousTicket = this.CurrentTicket;
        this.CurrentTicket = ticket;
        return true;
    }


    /**
     * Comparators for the lists built in this class.
     */
    static public class Comparators {
        public static Comparator<Table> TableComparator = new Comparator<Table>() {
            @Override
            public int compare(Table o1, Table o2) {
                // Orders tables by Description using String.compareTo, which is case-sensitive and
                // compares character by character, so "Table 10" sorts before "Table 2".
                return o1 != null ? o1.Description.compareTo(o2.Description) : -1;
            }
        };
    }

    /**
     * Passes the stand key straight to the database; SetCurrentUsedCategories derives that key
     * from the stand UUID's hashCode.
     */
    public ArrayList<Integer> getUsedCategories(int standId) {
        return this.manager.getUsedCategories(standId);
    }

    /**
     * Appends a timestamp line followed by the text to log.txt at the root of external storage.
     */
    public void appendLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory(),"log.txt");
        // A failed create is only printed; FileWriter in append mode still tries to open the file
        // afterwards.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(Calendar.getInstance().getTime().toString());
            buf.newLine();
            buf.append(text);
            buf.newLine();
            buf.flush();
            buf.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
}
