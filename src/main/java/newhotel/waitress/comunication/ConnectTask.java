package newhotel.waitress.comunication;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import newhotel.waitress.utils.TcpClient;

import org.json.JSONException;

/**
 * Owns the TCP connection to the cashier. The client reads on a thread of its own, so every reply
 * reaches its listener there, never on the main thread, and the AsyncTask executor stays free.
 */
public class ConnectTask extends AsyncTask<String, String, TcpClient> {

	public String ip;
	public int port;
	public WifiManager wifi;
	public TcpClient.OnMessageReceived _listener;

	// True from a request until its reply listener clears it, so requests go one at a time.
	public volatile boolean waitMessageResponse = false;

	ArrayAdapter adapter;
	private volatile TcpClient mTcpClient;
	private volatile boolean finished = false;
	// Socket writes never run on the caller's thread, which may be the main one.
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	public ConnectTask(ArrayAdapter adapter, String ip, int port, WifiManager wifi, TcpClient.OnMessageReceived listener) {
		this.adapter = adapter;
		this.ip = ip;
		this.port = port;
		this.wifi = wifi;
		this._listener = listener;
	}

	@Override
	protected TcpClient doInBackground(String... message) {
		final TcpClient client = new TcpClient(ip, port, _listener);
		mTcpClient = client;
		Thread reader = new Thread(new Runnable() {
			public void run() {
				client.run();
				finished = true;
			}
		});
		reader.setDaemon(true);
		reader.start();
		return client;
	}

	public TcpClient getTcpClient() {
		return mTcpClient;
	}

	public void Stop() {
		if (mTcpClient != null)
			mTcpClient.stopClient();
		writer.shutdown();
		cancel(true);
	}

	/**
	 * Waits up to the given seconds; false as soon as the connection attempt has failed.
	 */
	public Boolean WaitForConnectionToStablish(int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			if (mTcpClient != null && mTcpClient.getStatus() == TcpClient.TcpClientStatus.Connected)
				return true;
			if (finished)
				return false;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Sends one request and installs the listener for its reply. While an earlier request still
	 * waits for its reply, waits up to attempts times delay tenths of a second. Returns 0 when the
	 * message could not be sent, the connection being down.
	 */
	public int SendMessageSync(final String message, int attempts, int delay, TcpClient.OnMessageReceived listener) throws InterruptedException, JSONException {
		for (int i = 0; waitMessageResponse && i < attempts; i++)
			Thread.sleep(delay * 100L);

		final TcpClient client = mTcpClient;
		if (client == null || client.getStatus() != TcpClient.TcpClientStatus.Connected)
			return 0;

		waitMessageResponse = true;
		client.setListener(listener);
		int result;
		try {
			result = writer.submit(new Callable<Integer>() {
				public Integer call() {
					return client.sendMessage(message);
				}
			}).get();
		} catch (ExecutionException e) {
			result = 0;
		}
		if (result == 0)
			waitMessageResponse = false;
		return result;
	}
}
