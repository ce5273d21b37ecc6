package standin;

import android.widget.ListView;

import newhotel.waitress.main.ConnectToCashierActivity;
import newhotel.waitress.main.LoginActivity;
import newhotel.waitress.main.MyApp;
import newhotel.waitress.main.WaiterTestCase;

import org.junit.Test;

import software.fenlevel.com.pocket.pos.R;

/**
 * STAND-IN for the phone: starts the app the way a phone does, under Robolectric, against the
 * cashier and cloud stand-in on loopback. It opens the launcher (ConnectToCashierActivity), prints
 * the rows its first screen lists, touches the row given by -Drow (default 0) and prints the login
 * screen's connection. Run it with: mvn -q test -Dtest=RunApp
 */
public class RunApp extends WaiterTestCase {

	@Test
	public void start() {
		System.out.println("Cashier stand-in on 127.0.0.1: cashier port " + standIn.getPort() + ", cloud " + standIn.getServerUrl());
		ConnectToCashierActivity launcher = launch(ConnectToCashierActivity.class, null);
		ListView list = (ListView) launcher.findViewById(R.id.connect_to_cashier_listView);
		System.out.println("ConnectToCashierActivity lists " + list.getAdapter().getCount() + " rows:");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  [" + i + "] " + list.getAdapter().getItem(i));

		int row = Integer.getInteger("row", 0);
		System.out.println("Touching row " + row + ": " + list.getAdapter().getItem(row));
		list.performItemClick(list, row, row);
		LoginActivity login = (LoginActivity) next();
		MyApp app = (MyApp) login.getApplication();
		System.out.println(login.getClass().getSimpleName() + " open, connected to " + app.tcpClient.ip + ":" + app.tcpClient.port
				+ " (" + app.tcpClient.getTcpClient().getStatus() + ")");
	}
}
