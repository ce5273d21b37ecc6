/*
 * Sends the typed username, password and code as a RequestConn message over the TCP connection
 * that ConnectToCashierActivity stored in MyApp. A successful reply fills the current User, sets
 * the hotel and creates the shared Repository if none exists. When the local database is empty or
 * the user confirms, local data and the current stand's prices are refreshed. Finish then starts
 * the background services and opens SaloonsActivity. An unanswered send after a lost connection is
 * retried once; otherwise a dialog returns the user to cashier selection.
 */
package newhotel.waitress.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import newhotel.waitress.comunication.Repository;
import newhotel.waitress.dbmanager.DBManager;
import newhotel.waitress.models.User;
import newhotel.waitress.services.CashierListenerService;
import newhotel.waitress.services.UserGarbageCollector;
import newhotel.waitress.utils.Message_Type;
import newhotel.waitress.utils.Messages;
import newhotel.waitress.utils.MyUUID;
import newhotel.waitress.utils.TcpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.fenlevel.com.pocket.pos.R;

public class LoginActivity extends Activity {
	EditText et_username;
	EditText et_password;
	EditText et_code;
	/**
	 * Takes the typed credentials before each send and the server's id and description on success.
	 */
	User user = new User();

	public static final int CONNECTION_CONFIG = 100;
	
	MyApp app;
	DBManager manager;
	Dialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
        setContentView(R.layout.login_view);
        
        app = (MyApp) getApplication();
        
        WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
        app.wifi = wm;
		// Created once, with the first LoginActivity as context; later instances reuse it.
		if(app.manager == null){
			app.manager = new DBManager(this);			
		}
		
		manager = app.manager;
		
        et_username = (EditText)findViewById(R.id.et_username);
        et_password = (EditText)findViewById(R.id.et_password);
        et_code = (EditText)findViewById(R.id.et_code);

        ImageButton bexit = (ImageButton)findViewById(R.id.b_exit);
        
        bexit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {finish();}
		});

        Button login = (Button)findViewById(R.id.b_login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {RequestConnectConfigData(2);}
		});
		
		// Must run before the accept button lookup, which reads connection_lost_dialog.
		GetConnectionLostDialog(this);
		
		Button b_accept = (Button)connection_lost_dialog.findViewById(R.id.b_accept);
		b_accept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					connection_lost_dialog.dismiss();
					Intent intent = new Intent();
		        	intent.setClass( LoginActivity.this, ConnectToCashierActivity.class );
				    startActivity(intent);
				    finish();
				}
			});
	}
	
	private class LoadDataAsyncClass extends AsyncTask<Object, Void, Boolean> {
	    @Override
	    protected Boolean doInBackground(Object... values) {
	        try {
	        	return true;
	        } catch (Exception e) {
	        	if(e.getMessage().equals("pepe"))
	        		return true;
	        }
	        return false;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	
	    }
	}
	

	Dialog connection_lost_dialog;
	public void GetConnectionLostDialog(Context context){
		connection_lost_dialog = new Dialog(context, R.style.notitle_style);
		connection_lost_dialog.setContentView(R.layout.connection_lost_dialog);
		connection_lost_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	/**
	 * Runs from the login reply callback; JSON errors from missing keys propagate there and are
	 * only printed.
	 */
	private void LoginSuccess(String message) throws JSONException{
		try{
			JSONObject auth = new JSONObject(message);
			
			// An Error status shows the failure message and clears only the password field.
			if(auth.getString("Status").equals("Error")){
				runOnUiThread(new Runnable() {
					public void run() {
						String resultMessage = getResources().getString(R.string.loginFailed);
						app.MessagesManager.ShowMessage(LoginActivity.this, resultMessage, Message_Type.MT_Error, null);
						et_password.setText("");
					}
				});
			}else{
				JSONObject Content = auth.getJSONObject("Content");
				String _Id = Content.getString("UserId");
				String userDesc = Content.getString("UserDescription");
				String hotelId = Content.getString("HotelId");
				String serverURL = Content.getString("ServerUrl");
				
				user.Global_Id = new MyUUID(_Id);
				user.Description = userDesc;
				app.hotel = UUID.fromString(hotelId);
				
				//TODO: obtain the QueryLanguage for this
				if(app.repo == null){
					// A repository from an earlier login is kept, with that login's user and
					// server URL.
					app.repo = new Repository(user, serverURL, hotelId, "1033", app.manager, app.LastModified);
				}
				
				app.setCurrentUser(user);
				
				// latch.await below blocks until the count reaches zero; the latch goes to the
				// confirm message, and the answer is then read from Messages.Message_Result.
				final CountDownLatch latch = new CountDownLatch(1);
				
				// An empty local database always needs an update; otherwise ask the user
				Boolean result = manager.GetAllCashiers().isEmpty();
				if(!result){
					runOnUiThread(new Runnable() {
						public void run() {
							String resultMessage = "Do you want update your data from Cloud";
							app.MessagesManager.ShowMessage(LoginActivity.this, resultMessage, Message_Type.MT_Confirm, latch);
						}
					});
					
					latch.await();
					result = Messages.Message_Result;
				}
				
				if(result){
					
					runOnUiThread(new Runnable() {
						public void run() {
							progress = app.GetProgressDialog(LoginActivity.this);
							progress.show();
						}
					});
					
					try
					{
						// Any exception from the data rebuild or the price request shows its
						// message and leaves the user here, since Finish is not reached.
						app.repo.CreateOrUpdateLocal();
						GetProductsPrices(app.currentStandId, 2);
						
						progress.cancel();
						Finish();
					}
					catch(final Exception ex)
					{			
						runOnUiThread(new Runnable() {
							public void run() {
								progress.cancel();
								app.MessagesManager.ShowMessage(LoginActivity.this, ex.getMessage(), Message_Type.MT_Error, null);
							}
						});
					}
				}
				else{
					Finish();
				}	
			}
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Each MyApp flag is set before its startService, so later logins skip starting that service
	 * again; this screen then closes behind SaloonsActivity.
	 */
	private void Finish(){
		app.SetCurrentUsedCategories();
		
		if(!app.IsRunningCashierListener){
			app.IsRunningCashierListener = true;
			startService(new Intent(app, CashierListenerService.class));
		}
		if(!app.IsRunningGCollector){
			app.IsRunningGCollector = true;
			startService(new Intent(app, UserGarbageCollector.class));
		}
		
		Intent intent = new Intent();
		intent.setClass(app, SaloonsActivity.class );
		startActivity(intent);
		finish();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode){
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * From the button's 2: a send returning 0 with app.ConnectionLost true recurses with 1; a
	 * second such failure recurses with 0, which only shows the dialog. If ConnectionLost is false
	 * the dialog shows at once. Other results are handled in the reply callback.
	 */
	private void RequestConnectConfigData(int attemps){
		
		if(attemps == 0){
			connection_lost_dialog.show();
		}
		else{
			final String username = et_username.getText().toString();
			final String password = et_password.getText().toString();
			final String code = et_code.getText().toString();
			
			// JSONObject.quote wraps and escapes each value, so a password containing a double
			// quote still forms one JSON string.
			String loginMessage = String.format("{Action:\"RequestConn\",Content:{Username:%s,Password:%s,Code:%s}}", 
					JSONObject.quote(username), JSONObject.quote(password), JSONObject.quote(code));
			
			
			user.Username = username;
			user.Password = password;
			user.Code = code;
			
			try {
				// The callback clears waitMessageResponse before handing the reply to
				// LoginSuccess.
				int result = app.tcpClient.SendMessageSync(loginMessage, 5, 5, new TcpClient.OnMessageReceived(){
					@Override
					public void messageReceived(String message) {
						app.tcpClient.waitMessageResponse = false;
						try {
							LoginSuccess(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d("Login_response", message);
					}
				});
				
				if(result == 0){
					WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
					if(app.ConnectionLost(wm))
						RequestConnectConfigData(attemps - 1);
					else{
						connection_lost_dialog.show();
					}		
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		

		
	}
	
	/**
	 * Fetches each stand's prices in turn through the single-stand version.
	 */
	private void GetProductsPrices(ArrayList<UUID> standIds){
		for (UUID standId : standIds) {
			GetProductsPrices(standId, 2);
		}
		
	}
	
	/**
	 * accumulate on a new key just sets it. The send's return value is not checked, so an
	 * unanswered request leaves prices as they were.
	 */
	private void GetProductsPrices(UUID standId, int attemptNumber){
		try {
			JSONObject serverMessage = new JSONObject();
			
			JSONObject serverMessageContent = new JSONObject();
			serverMessageContent.accumulate("StandId", standId.toString());

			serverMessage.accumulate("Action", "RequestProductPricesData");
			serverMessage.accumulate("Content", serverMessageContent);
			
			app.tcpClient.SendMessageSync(serverMessage.toString(), 5, 5, new TcpClient.OnMessageReceived(){
				@Override
				public void messageReceived(String message) {
					app.tcpClient.waitMessageResponse = false;
					try {
						JSONObject response = new JSONObject(message);
						
						if(!response.getString("Status").equals("Error")){
							JSONArray productsObjs = response.getJSONArray("Content");
							
							for (int i = 0; i < productsObjs.length(); i++) {
								JSONObject productPrice = productsObjs.getJSONObject(i);
								MyUUID productId = new MyUUID(productPrice.getString("ProductId"));
								double price = productPrice.getDouble("Price");
								
								// Prices are keyed by the product id's MyUUID hash code; an entry
								// with a missing key stops the loop, keeping earlier updates.
								app.manager.UpdateProductPrice(productId.getHashCode(), price);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}
}
