package newhotel.waitress.comunication;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import newhotel.waitress.main.MyApp;

/**
 * Finds cashiers with one UDP datagram to the network's broadcast address on the discovery port
 * (MyApp.SERVERPORT), collecting the replies for a short while.
 */
public class DiscoveryClient {

	private static final int REPLY_TIMEOUT_MS = 1000;
	private static final String DISCOVERY_MESSAGE = "DISCOVER";

	/**
	 * Runs on a background thread, also when the caller waits for it on the main thread.
	 */
	public static ArrayList<DiscoveryServerInfo> findServer(final WifiManager wifi) {
		FutureTask<ArrayList<DiscoveryServerInfo>> task = new FutureTask<ArrayList<DiscoveryServerInfo>>(
				new Callable<ArrayList<DiscoveryServerInfo>>() {
					public ArrayList<DiscoveryServerInfo> call() throws Exception {
						return discover(wifi);
					}
				});
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			Log.e("DiscoveryClient", "Discovery failed", e);
			return new ArrayList<DiscoveryServerInfo>();
		}
	}

	private static ArrayList<DiscoveryServerInfo> discover(WifiManager wifi) throws Exception {
		ArrayList<DiscoveryServerInfo> servers = new ArrayList<DiscoveryServerInfo>();
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setBroadcast(true);
			socket.setSoTimeout(REPLY_TIMEOUT_MS);
			byte[] request = DISCOVERY_MESSAGE.getBytes("UTF-8");
			socket.send(new DatagramPacket(request, request.length, getBroadcastAddress(wifi), MyApp.Instance.SERVERPORT));

			byte[] buffer = new byte[8192];
			while (true) {
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException e) {
					break;
				}
				servers.add(new DiscoveryServerInfo(reply.getAddress().getHostAddress(),
						new String(reply.getData(), 0, reply.getLength(), "UTF-8")));
			}
		} finally {
			socket.close();
		}
		return servers;
	}

	// DhcpInfo holds addresses with the first octet in the lowest byte.
	private static InetAddress getBroadcastAddress(WifiManager wifi) throws Exception {
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}
}
