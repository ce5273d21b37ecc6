/*
 * Fetches catalogue lists from the cloud with one HTTP GET per ServiceNames value and writes each
 * JSON item to SQLite through DBManager.UpdateById. Stands and menus carry nested arrays of link
 * objects, which become rows in separate link tables. Every local Id comes from the getHashCode of
 * a MyUUID built from the item's Id string. CreateOrUpdateLocal runs the fetches in a fixed order
 * and writes the current user last, so any failure stops the sync before the user row is written.
 */
package newhotel.waitress.comunication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import newhotel.waitress.dbmanager.DBManager;
import newhotel.waitress.models.CancellationReason;
import newhotel.waitress.models.Cashier;
import newhotel.waitress.models.Category;
import newhotel.waitress.models.Menus;
import newhotel.waitress.models.Model;
import newhotel.waitress.models.Product;
import newhotel.waitress.models.ProductMenuSeparator;
import newhotel.waitress.models.ProductStandCategory;
import newhotel.waitress.models.Saloon;
import newhotel.waitress.models.Separator;
import newhotel.waitress.models.Stand;
import newhotel.waitress.models.StandCashier;
import newhotel.waitress.models.StandSaloon;
import newhotel.waitress.models.Table;
import newhotel.waitress.models.User;
import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;
import newhotel.waitress.utils.ServiceNames;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the local SQLite catalogue in step with the hotel's cloud service.
 */
public class Repository {

	/**
	 * Its Id and LastModified are overwritten at the end of CreateOrUpdateLocal before it is
	 * stored.
	 */
	public User CurrentUser;

	String serverUrl;
	String hotelId;
	String queryLanguage;
	DBManager manager;
	MyDateTime lastModified;

	public Repository(User user, String serverUrl, String hotelId, String queryLanguage, DBManager manager, MyDateTime lastModified) {
		this.CurrentUser = user;
		this.serverUrl = serverUrl;
		this.hotelId = hotelId;
		this.queryLanguage = queryLanguage;
		this.manager = manager;
		this.lastModified = lastModified;
	}

	/**
	 * Fetches every catalogue kind and upserts it by Id, then records the current user. Throws on
	 * the first failure.
	 */
	public void CreateOrUpdateLocal() throws Exception {
		// Each call is a full round trip. The first failing service throws out of the method, and
		// the kinds already stored stay in the database.
		Store(ServiceNames.GetAllCashiers, new Cashier());
		Store(ServiceNames.GetAllSaloons, new Saloon());
		Store(ServiceNames.GetAllTables, new Table());
		Store(ServiceNames.GetAllCategories, new Category());
		Store(ServiceNames.GetAllProducts, new Product());
		Store(ServiceNames.GetAllSeparators, new Separator());
		Store(ServiceNames.GetAllCancellationReasons, new CancellationReason());

		// Stands are walked by hand because each stand object must hold "Cashiers", "Saloons" and
		// "Products" arrays. getJSONArray throws JSONException when one is missing, and that
		// aborts the sync.
		JSONArray stands = Get(ServiceNames.GetAllStands);
		for (int i = 0; i < stands.length(); i++) {
			JSONObject json = stands.getJSONObject(i);
			Stand stand = new Stand().CreateFromJSON(json.toString());
			manager.UpdateById(stand);
			JSONArray cashiers = json.getJSONArray("Cashiers");
			for (int c = 0; c < cashiers.length(); c++) {
				JSONObject link = cashiers.getJSONObject(c);
				// The link row's own Id is the hash of its own UUID, while the other ints are
				// hashes of the referenced UUIDs and stand.Id is the Id of the Stand just built.
				// This keeps a link pointing at the same local Id as the row it names.
				MyUUID id = new MyUUID(link.getString("Id"));
				manager.UpdateById(new StandCashier(id.getHashCode(), id, stand.Id, Hash(link, "CashierId")));
			}
			JSONArray saloons = json.getJSONArray("Saloons");
			for (int s = 0; s < saloons.length(); s++) {
				JSONObject link = saloons.getJSONObject(s);
				MyUUID id = new MyUUID(link.getString("Id"));
				// Order is read with getInt, so a link without it fails the whole sync.
				manager.UpdateById(new StandSaloon(id.getHashCode(), id, stand.Id, Hash(link, "SaloonId"), link.getInt("Order")));
			}
			JSONArray products = json.getJSONArray("Products");
			for (int p = 0; p < products.length(); p++) {
				JSONObject link = products.getJSONObject(p);
				MyUUID id = new MyUUID(link.getString("Id"));
				manager.UpdateById(new ProductStandCategory(id.getHashCode(), id, Hash(link, "ProductId"), stand.Id,
						Hash(link, "CategoryId"), link.getInt("Order")));
			}
		}

		JSONArray menus = Get(ServiceNames.GetAllMenus);
		for (int i = 0; i < menus.length(); i++) {
			JSONObject json = menus.getJSONObject(i);
			Menus menu = new Menus().CreateFromJSON(json.toString());
			manager.UpdateById(menu);
			JSONArray products = json.getJSONArray("Products");
			for (int p = 0; p < products.length(); p++) {
				JSONObject link = products.getJSONObject(p);
				MyUUID id = new MyUUID(link.getString("Id"));
				// AdditionalDescription is optional: it is null when absent, whereas ProductId,
				// SeparatorId and Order are required.
				manager.UpdateById(new ProductMenuSeparator(id.getHashCode(), id, Hash(link, "ProductId"), menu.Id,
						Hash(link, "SeparatorId"), link.getInt("Order"), link.optString("AdditionalDescription", null)));
			}
		}

		// The local user Id follows the same hash scheme as the catalogue rows; the tests compare
		// it with the UUID's hashCode.
		CurrentUser.Id = CurrentUser.Global_Id.getHashCode();
		CurrentUser.LastModified = new MyDateTime();
		manager.InsertUser(CurrentUser);
	}

	/**
	 * model serves only as a factory. Each item is turned back into a string and handed to
	 * CreateFromJSON, and the object that call returns is stored.
	 */
	private void Store(ServiceNames service, Model model) throws Exception {
		JSONArray items = Get(service);
		for (int i = 0; i < items.length(); i++) {
			manager.UpdateById(model.CreateFromJSON(items.getJSONObject(i).toString()));
		}
	}

	/**
	 * Throws when key is absent, because getString requires it.
	 */
	private static int Hash(JSONObject json, String key) throws Exception {
		return new MyUUID(json.getString(key)).getHashCode();
	}

	private JSONArray Get(ServiceNames service) throws Exception {
		// For GetAllMenus the URL is serverUrl, then "/GetAllMenus?HotelId=", then the URL-encoded
		// hotel id, "&QueryLanguage=" and the encoded language.
		URL url = new URL(serverUrl + "/" + service.name() + "?HotelId=" + URLEncoder.encode(hotelId, "UTF-8")
				+ "&QueryLanguage=" + URLEncoder.encode(queryLanguage, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			int status = connection.getResponseCode();
			// Any status other than 200 becomes an Exception whose message names the service and
			// status, for example "Cloud service GetAllMenus answered 404", which the UI shows as
			// is.
			if (status != HttpURLConnection.HTTP_OK)
				throw new Exception("Cloud service " + service.name() + " answered " + status);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops the line breaks, and joining the lines without them leaves valid
			// JSON, since a JSON string cannot hold a raw newline.
			while ((line = reader.readLine()) != null)
				body.append(line);
			reader.close();
			return new JSONArray(body.toString());
		} finally {
			// Runs on success and on every exception, so the connection is released even when the
			// status check throws.
			connection.disconnect();
		}
	}
}
