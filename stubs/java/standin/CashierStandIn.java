package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN, not the real servers: a small working replacement for the cashier program (UDP
 * discovery, then one JSON request per line over TCP) and for the hotel's cloud service (HTTP,
 * the GetAll* services), serving the sample hotel of one data file. Everything listens on
 * 127.0.0.1 only; its printer is its own output.
 */
public class CashierStandIn {

	public static final int DISCOVERY_PORT = 9001;

	public final JSONObject data;
	public final JSONObject cloud;
	final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	// Open tickets by Id, and the block codes of the blocked ones.
	public final Map<String, JSONObject> tickets = new LinkedHashMap<String, JSONObject>();
	public final Map<String, String> blocks = new HashMap<String, String>();
	public PrintStream printer = System.out;
	int serie = 0;

	DatagramSocket discovery;
	ServerSocket cashier;
	HttpServer http;
	final List<Socket> clients = new ArrayList<Socket>();

	public CashierStandIn(String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		cloud = data.getJSONObject("Cloud");
		JSONArray all = cloud.getJSONArray("GetAllProducts");
		for (int i = 0; i < all.length(); i++)
			products.put(all.getJSONObject(i).getString("Id"), all.getJSONObject(i));
	}

	public static CashierStandIn start(String dataFile) throws Exception {
		CashierStandIn standIn = new CashierStandIn(dataFile);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		standIn.discovery = new DatagramSocket(null);
		standIn.discovery.setReuseAddress(true);
		standIn.discovery.bind(new InetSocketAddress(loopback, DISCOVERY_PORT));
		standIn.cashier = new ServerSocket(0, 50, loopback);
		standIn.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		standIn.http.createContext("/", standIn.new CloudHandler());
		standIn.http.start();
		standIn.daemon(standIn.new DiscoveryLoop());
		standIn.daemon(standIn.new AcceptLoop());
		return standIn;
	}

	public static void main(String[] args) throws Exception {
		CashierStandIn standIn = start(args.length > 0 ? args[0] : "stubs/sample-hotel.json");
		System.out.println("Cashier stand-in: discovery udp 127.0.0.1:" + DISCOVERY_PORT + ", cashier tcp 127.0.0.1:"
				+ standIn.getPort() + ", cloud " + standIn.getServerUrl());
		Thread.currentThread().join();
	}

	public int getPort() {
		return cashier.getLocalPort();
	}

	public String getServerUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() throws Exception {
		discovery.close();
		cashier.close();
		http.stop(0);
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}

	void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	class DiscoveryLoop implements Runnable {
		public void run() {
			byte[] buffer = new byte[1024];
			while (!discovery.isClosed()) {
				try {
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					discovery.receive(request);
					byte[] reply = announcement().toString().getBytes(StandardCharsets.UTF_8);
					discovery.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				} catch (Exception e) {
					// closed
				}
			}
		}
	}

	JSONObject announcement() throws JSONException {
		String cashierId = data.getString("CashierId");
		JSONObject cashierJson = new JSONObject();
		cashierJson.put("Id", cashierId);
		cashierJson.put("Name", find(cloud.getJSONArray("GetAllCashiers"), cashierId).getString("Description"));
		JSONArray stands = new JSONArray();
		JSONArray all = cloud.getJSONArray("GetAllStands");
		for (int i = 0; i < all.length(); i++) {
			JSONObject stand = all.getJSONObject(i);
			JSONArray links = stand.getJSONArray("Cashiers");
			for (int c = 0; c < links.length(); c++) {
				if (links.getJSONObject(c).getString("CashierId").equals(cashierId))
					stands.put(new JSONObject().put("Id", stand.getString("Id")).put("Name", stand.getString("Description")));
			}
		}
		return new JSONObject().put("Port", getPort())
				.put("Content", new JSONObject().put("Cashier", cashierJson).put("Stands", stands));
	}

	class AcceptLoop implements Runnable {
		public void run() {
			while (!cashier.isClosed()) {
				try {
					final Socket socket = cashier.accept();
					synchronized (clients) {
						clients.add(socket);
					}
					daemon(new Runnable() {
						public void run() {
							serve(socket);
						}
					});
				} catch (Exception e) {
					// closed
				}
			}
		}
	}

	void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String line;
			while ((line = in.readLine()) != null) {
				String reply = handle(line.trim());
				if (reply != null)
					out.println(reply);
			}
			socket.close();
		} catch (Exception e) {
			// the app closed the connection
		}
	}

	/**
	 * Answers one request line; null when the line gets no reply.
	 */
	public synchronized String handle(String line) {
		if (line.equals("payed"))
			return null;
		try {
			if (line.equals("table!"))
				return "table!" + tableOccupancy();
			JSONObject request = new JSONObject(line);
			JSONObject content = request.optJSONObject("Content");
			Object result = act(request.getString("Action"), content);
			return reply(result != null ? "Valid" : "Error", result != null ? result : "Refused");
		} catch (Exception e) {
			return reply("Error", String.valueOf(e.getMessage()));
		}
	}

	String reply(String status, Object content) {
		try {
			return new JSONObject().put("Status", status).put("Content", content).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// The result of an action, or null when the cashier refuses it.
	Object act(String action, JSONObject content) throws Exception {
		if (action.equals("RequestConn"))
			return login(content);
		if (action.equals("RequestProductPricesData"))
			return prices(content.getString("StandId"));
		if (action.equals("RequestTableData")) {
			JSONArray open = new JSONArray();
			for (JSONObject ticket : tickets.values())
				if (ticket.getString("TableId").equals(content.getString("TableId")))
					open.put(ticket);
			return open;
		}
		if (action.equals("SubmitTicketData"))
			return submit(content);
		String ticketId = content.getString("TicketId");
		JSONObject ticket = tickets.get(ticketId);
		if (action.equals("BlockTicket")) {
			if (blocks.containsKey(ticketId))
				return null;
			String code = UUID.randomUUID().toString();
			blocks.put(ticketId, code);
			return code;
		}
		if (action.equals("UnblockTicket")) {
			boolean match = content.getString("Code").equals(blocks.get(ticketId));
			if (match)
				blocks.remove(ticketId);
			return match;
		}
		if (ticket == null)
			return null;
		if (action.equals("CancelTicket")) {
			tickets.remove(ticketId);
			blocks.remove(ticketId);
			return true;
		}
		if (action.equals("PrintTicket")) {
			print(ticket, content);
			return true;
		}
		JSONObject order = find(ticket.getJSONArray("Orders"), content.getString("OrderId"));
		if (order == null)
			return null;
		if (action.equals("CancelOrder")) {
			ticket.getJSONArray("Orders").remove(indexOf(ticket.getJSONArray("Orders"), order));
			total(ticket);
			return ticket;
		}
		if (action.equals("SendToKitchen") || action.equals("SendVoidToKitchen")) {
			order.put("March", action.equals("SendToKitchen"));
			return true;
		}
		return null;
	}

	JSONObject login(JSONObject content) throws JSONException {
		JSONArray users = data.getJSONArray("Users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("Username").equals(content.getString("Username"))
					&& user.getString("Password").equals(content.getString("Password"))
					&& user.getString("Code").equals(content.getString("Code")))
				return new JSONObject().put("UserId", user.getString("Id")).put("UserDescription", user.getString("Description"))
						.put("HotelId", data.getString("HotelId")).put("ServerUrl", getServerUrl());
		}
		return null;
	}

	JSONArray prices(String standId) throws JSONException {
		JSONObject stand = find(cloud.getJSONArray("GetAllStands"), standId);
		JSONArray prices = new JSONArray();
		JSONArray links = stand.getJSONArray("Products");
		for (int i = 0; i < links.length(); i++) {
			JSONObject product = products.get(links.getJSONObject(i).getString("ProductId"));
			prices.put(new JSONObject().put("ProductId", product.getString("Id")).put("Price", product.getDouble("Price")));
		}
		return prices;
	}

	JSONObject submit(JSONObject sent) throws JSONException {
		String id = sent.getString("Id");
		JSONObject stored = tickets.get(id);
		JSONObject ticket = new JSONObject();
		for (String key : new String[] { "Id", "StandId", "CashierId", "TableId", "UserId", "Paxs" })
			ticket.put(key, sent.get(key));
		ticket.put("Description", sent.optString("Description", ""));
		ticket.put("SeriePrex", stored != null ? stored.getString("SeriePrex") : data.getString("SeriePrex"));
		ticket.put("Serie", stored != null ? stored.getInt("Serie") : ++serie);
		JSONArray orders = new JSONArray();
		JSONArray sentOrders = sent.getJSONArray("Orders");
		for (int i = 0; i < sentOrders.length(); i++) {
			JSONObject o = sentOrders.getJSONObject(i);
			JSONObject product = products.get(o.getString("ProductId"));
			orders.put(new JSONObject().put("Id", o.optString("Id", UUID.randomUUID().toString()))
					.put("ProductId", o.getString("ProductId")).put("Quantity", o.getInt("Quantity"))
					.put("March", o.optBoolean("March")).put("Cancelled", o.optBoolean("Cancelled"))
					.put("Name", product.getString("Abbre")).put("Price", product.getDouble("Price")));
		}
		ticket.put("Orders", orders);
		total(ticket);
		tickets.put(id, ticket);
		return ticket;
	}

	void total(JSONObject ticket) throws JSONException {
		double sum = 0;
		JSONArray orders = ticket.getJSONArray("Orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (!o.getBoolean("Cancelled"))
				sum += o.getDouble("Price") * o.getInt("Quantity");
		}
		ticket.put("SubTotal", sum);
	}

	void print(JSONObject ticket, JSONObject request) throws JSONException {
		printer.println("Ticket " + ticket.getString("SeriePrex") + "/" + ticket.getInt("Serie") + " - " + request.getString("UserName"));
		JSONArray orders = ticket.getJSONArray("Orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (!o.getBoolean("Cancelled"))
				printer.println(o.getInt("Quantity") + " x " + o.getString("Name") + "  " + o.getDouble("Price"));
		}
		printer.println("Total " + ticket.getDouble("SubTotal"));
	}

	String tableOccupancy() throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray all = cloud.getJSONArray("GetAllTables");
		for (int i = 0; i < all.length(); i++) {
			String tableId = all.getJSONObject(i).getString("Id");
			int taken = 0;
			for (JSONObject ticket : tickets.values())
				if (ticket.getString("TableId").equals(tableId))
					taken = 1;
			result.put(new JSONObject().put("id", UUID.fromString(tableId).hashCode()).put("taken", taken));
		}
		return result.toString();
	}

	static JSONObject find(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("Id").equals(id))
				return items.getJSONObject(i);
		return null;
	}

	static int indexOf(JSONArray items, JSONObject item) throws JSONException {
		for (int i = 0; i < items.length(); i++)
			if (items.get(i) == item)
				return i;
		return -1;
	}

	class CloudHandler implements HttpHandler {
		public void handle(HttpExchange exchange) {
			try {
				String service = exchange.getRequestURI().getPath().substring(1);
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : (raw == null ? "" : raw).split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2)
						query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
				int status = 200;
				String body;
				if (!data.getString("HotelId").equals(query.get("HotelId"))) {
					status = 403;
					body = "Unknown hotel";
				} else if (!cloud.has(service)) {
					status = 404;
					body = "Unknown service";
				} else {
					body = cloud.getJSONArray(service).toString();
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			} catch (Exception e) {
				exchange.close();
			}
		}
	}
}
