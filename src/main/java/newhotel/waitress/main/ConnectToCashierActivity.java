/*
 * Lists the cashier stands found on the local network and opens a TCP connection to the one the
 * user picks. On creation it makes HTTPS certificate and hostname checks defer to the platform,
 * then runs UDP discovery, turns each server's JSON reply into one row per stand and binds the
 * rows to the list. Picking a row stores the cashier id, stand id and connection on the shared
 * MyApp object, waits briefly for the link and opens LoginActivity.
 */
package newhotel.waitress.main;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import newhotel.waitress.comunication.ConnectTask;
import newhotel.waitress.comunication.DiscoveryClient;
import newhotel.waitress.comunication.DiscoveryServerInfo;
import newhotel.waitress.utils.TcpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.fenlevel.com.pocket.pos.R;

public class ConnectToCashierActivity extends Activity {
	/**
	 * One entry per stand, cleared and refilled by each LoadCashiers call; each adapter built by
	 * SetAdapter reads this same list.
	 */
	ArrayList<IpCashierStand> cashierStand = new ArrayList<IpCashierStand>();
	/**
	 * Replaced on every SetAdapter call and handed to each ConnectTask a row click creates.
	 */
	ArrayAdapter<IpCashierStand> adapter;
	MyApp app;
	ListView lv;
	// The platform's hostname check, kept before onCreate sets this activity's verifier as the default
	private static final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_to_cashier_view);
        
        // Checks certificates against the system's trusted authorities
        TrustManager[] systemTrust = new TrustManager[] { new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
            // Both checks delegate to a trust manager built anew on each call from the platform's
            // default store, so a chain the system rejects throws here and the handshake fails.
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                SystemTrustManager().checkClientTrusted(certs, authType);
            }
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                SystemTrustManager().checkServerTrusted(certs, authType);
            }
        }
        };

        // Logs the host, then returns the platform verifier's answer unchanged.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String urlHostName, SSLSession session) {
                Log.i("RestUtilImpl", "Checking certificate for " + urlHostName);
                return systemHostnameVerifier.verify(urlHostName, session);
            }
        };
        // These defaults are static, so they cover every later HttpsURLConnection in the process;
        // if a step throws, the error is only printed and the verifier, being set first, stays
        // installed.
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, systemTrust, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) {
            System.out.println("IOException : HTTPSRequest::trustAllHosts");
            e.printStackTrace();
        }
        
        app = (MyApp)getApplication();
        lv = (ListView)findViewById(R.id.connect_to_cashier_listView);
		
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IpCashierStand itemValue = (IpCashierStand) lv.getItemAtPosition(position);
				
				// LoginActivity later requests product prices for app.currentStandId.
				app.currentCashierId = itemValue.cashier.id;
				app.SetCurrentStandId(itemValue.stand.id);
				String messageInfo = "Connecting to: '" + itemValue.ip + " on " + itemValue.port + "'";
				Log.d("CONNECTING TO SERVER VIA TCP", messageInfo);
				
				WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
				ConnectTask ct = new ConnectTask(adapter, itemValue.ip, itemValue.port, wm, new TcpClient.OnMessageReceived(){
					@Override
					public void messageReceived(String message) {
						Log.d("RESPONSE FROM SERVER", "S: Received Message: '" + message + "'");
					}
				});
				
				ct.execute();
				// Kept on the shared app so LoginActivity sends its login and price requests over
				// this connection.
				app.tcpClient = ct;
				
				// Wait up to 5 times 500 ms for the connection
				int waitingTimes = 5;
				// Stops once the task exposes a Connected client or after five 500 ms waits, about
				// 2.5 s; LoginActivity is started in either case.
				while((ct.getTcpClient() == null || ct.getTcpClient().getStatus() != TcpClient.TcpClientStatus.Connected) && waitingTimes > 0){
					// Here this is the click listener, not the activity.
					synchronized(this){
						try {
							this.wait(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					Log.d("Waiting for tcp conecction to be established", String.valueOf(waitingTimes));
					waitingTimes--;
				}
				
				Intent intent = new Intent();
	        	intent.setClass( ConnectToCashierActivity.this, LoginActivity.class );
			    startActivity(intent);
			}
		});
        
        try {
			// A malformed reply is only printed; the list then gets no adapter.
			LoadCashiers();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        Button b_refresh = (Button)findViewById(R.id.b_refresh);
        
        final Activity activity = this;
        b_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					LoadCashiers();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(activity, "Refreshed", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/** The system's default trust manager. */
	private static X509TrustManager SystemTrustManager() throws CertificateException {
		// A null KeyStore makes the factory use the platform's trusted certificates; any
		// GeneralSecurityException becomes a CertificateException so the trust checks can rethrow
		// it under their signatures.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}
	
	/**
	 * Runs on the UI thread; each row's text comes from IpCashierStand.toString.
	 */
	private void SetAdapter(){
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				adapter = new ArrayAdapter<IpCashierStand>(activity, R.layout.connect_to_cashier_row, R.id.connect_to_cashier_row_text_view, cashierStand);
				lv.setAdapter(adapter);
			}
		});
	}
	
	/**
	 * The reply's Port and Content.Cashier apply to every entry in Content.Stands, so a server
	 * listing two stands yields two rows sharing IP, port and cashier. A missing key throws
	 * mid-loop, leaving the list partly refilled and SetAdapter unreached.
	 */
	private void LoadCashiers() throws JSONException {
		ArrayList<DiscoveryServerInfo> servers = UDPDiscovery();
		cashierStand.clear();
		
		for (DiscoveryServerInfo discoveryServerInfo : servers) {
			JSONObject json = new JSONObject(discoveryServerInfo.data);

			String ip = discoveryServerInfo.ip;
			int port = json.getInt("Port");
			JSONObject content = json.getJSONObject("Content");
			
			JSONObject cashier = content.getJSONObject("Cashier");
			UUID cashierId = UUID.fromString(cashier.getString("Id"));
			String cashierName = cashier.getString("Name");
			NameIdPair cashierPair = new NameIdPair(cashierId, cashierName);
			
			JSONArray stand = content.getJSONArray("Stands");
			
			for (int i = 0; i < stand.length(); i++) {
				JSONObject standObject = stand.getJSONObject(i);
				
				UUID standId = UUID.fromString(standObject.getString("Id"));
				String standName = standObject.getString("Name");
				NameIdPair standPair = new NameIdPair(standId, standName);
				
				cashierStand.add(new IpCashierStand(ip, port, cashierPair, standPair));
			}
		}
		
		SetAdapter();
	}
	
	public ArrayList<DiscoveryServerInfo> UDPDiscovery(){
		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		return DiscoveryClient.findServer(wm);
	}
}
