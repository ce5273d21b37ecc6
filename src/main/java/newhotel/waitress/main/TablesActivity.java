/*
 * Shows the tickets of the app's current table and lets the waiter open a new ticket, go back, log
 * out, sync, or lock the screen for customers. It reads and changes shared state on MyApp:
 * CurrentTable, CurrentSaloon, UserMode, the repository and the current ticket. onCreate wires
 * every button. SetTickets rebuilds the ticket list on create and again on each resume, so a
 * ticket changed in TicketActivity shows up on return. EnterInLockForCustomersMode and
 * EndLockForCustomersMode toggle the same views in opposite directions.
 */
package newhotel.waitress.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import newhotel.waitress.adapters.TicketAdapter;
import newhotel.waitress.models.Ticket;
import newhotel.waitress.utils.ApplicationMode;
import newhotel.waitress.utils.Message_Type;
import newhotel.waitress.utils.MyUUID;

import software.fenlevel.com.pocket.pos.R;

public class TablesActivity extends Activity {

	/**
	 * Application object, cast once in onCreate; every handler and SetTickets read it, so none of
	 * them may run before onCreate.
	 */
	protected MyApp app;
	
	/**
	 * Asks the app for the tickets of the current table by its Id and binds a fresh TicketAdapter,
	 * replacing any adapter set before.
	 */
	private void SetTickets(){
		ArrayList<Ticket> tickets = app.ofUi_getTicketsInTable(app.CurrentTable.Id);		
		ListView lv_tickets = (ListView) findViewById(R.id.lv_tickets);
		lv_tickets.setAdapter(new TicketAdapter(this, android.R.layout.simple_list_item_1,  android.R.id.text1, tickets, app));
	}
	
    /**
     * Reloads the list each time the screen comes back, for example after TicketActivity has
     * worked on a ticket.
     */
    @Override
    protected void onResume() {
    	super.onResume();    	
    	SetTickets();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tables_view);
						
		 app = (MyApp) getApplication();	
		 
		 SetTickets();
		
		 //Create a new ticket
		TextView newticket = (TextView) findViewById(R.id.b_addticket);
		newticket.setOnClickListener(new OnClickListener() { 
		      public void onClick(View v)  
		      {
		    	  // A new dialog is built on every tap, so the cover counter always starts from
		    	  // the table's Paxs.
		    	  final Dialog createdialog = GetCreateTicketDialog(TablesActivity.this);		    	  
		    	  
			      final TextView cover = (TextView) createdialog.findViewById(R.id.tv_cover);
			      cover.setText(Integer.toString(app.CurrentTable.Paxs));
			    	 
			      ImageButton up = (ImageButton) createdialog.findViewById(R.id.ib_numeric_up);
				  up.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								// The counter only ever holds integers written by this code, so
								// parsing it back succeeds; the up button has no upper bound.
								int val = Integer.parseInt("" +  cover.getText());
								cover.setText("" + (val+1));
							}				      
				  });
				  
				  ImageButton down = (ImageButton) createdialog.findViewById(R.id.ib_numeric_down);
				  down.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								int val = Integer.parseInt("" +  cover.getText());
								// Down stops at 1: from 3 a tap gives 2, from 1 it stays 1.
								if (val>1) cover.setText("" + (val-1));
							}				     	 
				  });
								    				  
				  ImageButton close = (ImageButton) createdialog.findViewById(R.id.b_close);
				  close.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								createdialog.cancel();
							}				     	 
				  });  	  
		    	  
				  Button bcreate = (Button) createdialog.findViewById(R.id.b_create);
				  bcreate.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								
								EditText descr = (EditText) createdialog.findViewById(R.id.et_description);
								
								// One MyUUID supplies both the ticket's global id and, through its
								// hash code, the local integer Id.
								MyUUID newTicketId = new MyUUID();
								// Built from the typed description, the app's current stand and
								// cashier, the current table and user, a 0.0 amount, and the cover
								// count read from the counter.
								Ticket t = new Ticket(newTicketId.getHashCode(), newTicketId, descr.getText().toString(), null, "", 
										new MyUUID(app.currentStandId), new MyUUID(app.currentCashierId) , app.CurrentTable.Global_Id, 
										app.repo.CurrentUser.Global_Id,0.0,Integer.parseInt(cover.getText().toString()));
								
								// The new ticket becomes the app's current ticket before
								// TicketActivity starts, so that screen works on it.
								app.SetCurrentTicket(t, false);
								Intent intent = new Intent();
								intent.setClass(TablesActivity.this, TicketActivity.class);
								startActivity(intent);
								createdialog.cancel();
							}				     	 
				  });  	 
		    	  			     
			      createdialog.show();  
		          
		      }
			});		
		
		
		
	    //Set the label to the current saloon name	
		TextView saloon = (TextView) findViewById(R.id.tv_currentSaloon);
		SpannableString content = new SpannableString(app.CurrentSaloon.Description);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		saloon.setText(content);
		
		TextView table = (TextView) findViewById(R.id.tv_currentTable);
		table.setText(app.CurrentTable.Description);
		
		// In lock mode the saloon label is hidden here; EnterInLockForCustomersMode, called at the
		// end of onCreate, hides the other controls.
		if (app.UserMode == ApplicationMode.LockForCustomersMode)
			saloon.setVisibility(View.GONE);
		
		//a click on the saloon takes to the select saloon screen
		saloon.setOnClickListener(new OnClickListener() { 
		      public void onClick(View v)  
		      {
		    	  // finish() returns to whichever screen launched this one.
		    	  finish();
		      }
		});			
		
		ImageButton options = (ImageButton) findViewById(R.id.b_options);
		
		if (app.UserMode == ApplicationMode.LockForCustomersMode)
			options.setVisibility(View.GONE);
		
		options.setOnClickListener(new OnClickListener() { 
		      public void onClick(View v)  
		      {
		    	  final Dialog optionsdialog = GetOptionsDialog(TablesActivity.this);
				      
				  ImageButton close = (ImageButton) optionsdialog.findViewById(R.id.b_close);
				  close.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								//dismiss the options dialog								
								optionsdialog.cancel();
							}				     	 
				  });
				  
				  Button logout = (Button) optionsdialog.findViewById(R.id.b_logout);
				  logout.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							// Back to the login screen; the screens behind it are left.
							optionsdialog.cancel();
							Intent intent = new Intent(TablesActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}				     	 
				  });
				  
				  Button sync = (Button) optionsdialog.findViewById(R.id.b_sync);
				  sync.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							optionsdialog.cancel();
							// The progress dialog stays up until the worker thread ends, whether
							// the sync succeeded or threw.
							final Dialog progress = app.GetProgressDialog(TablesActivity.this);
							progress.show();
							// The cloud is fetched off the main thread; a failure shows its message.
							new Thread(new Runnable() {
								public void run() {
									try {
										app.repo.CreateOrUpdateLocal();
									} catch (final Exception ex) {
										// The error message is posted back to the UI thread,
										// because views may not be touched from the worker thread.
										runOnUiThread(new Runnable() {
											public void run() {
												app.MessagesManager.ShowMessage(TablesActivity.this, ex.getMessage(), Message_Type.MT_Error, null);
											}
										});
									}
									progress.cancel();
								}
							}).start();
						}				     	 
				  });
				  
				  Button lock = (Button) optionsdialog.findViewById(R.id.b_lock);
				  lock.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							optionsdialog.cancel();
							//launch the lock dialog
							final Dialog lock = app.GetLockDialog(TablesActivity.this);
							
							ImageButton close = (ImageButton) lock.findViewById(R.id.b_close);
							close.setOnClickListener(new OnClickListener(){
										public void onClick(View v) {
											lock.cancel();
										}				     	 
							});
							
							Button b_lock = (Button) lock.findViewById(R.id.b_lock);
							b_lock.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									EditText code = (EditText) lock.findViewById(R.id.et_code) ;
									// Blank input, or a number too long for an int, does nothing and
									// leaves the dialog open.
									if (!code.getText().toString().trim().isEmpty()){
										int codeValue;
										try {
											codeValue = Integer.parseInt(code.getText().toString().trim());
										} catch (NumberFormatException e) {
											return;
										}
										// The app decides whether the code starts lock mode; on
										// false the dialog stays open and nothing on screen
										// changes.
										boolean response  = app.ofUi_BeginLockForCustomers(codeValue);
										if (response)
										{
											EnterInLockForCustomersMode();
											lock.cancel();
										}				
									}
								}				     	 
							});
							
							lock.show();
						}				     	 
				  });
				  
				  optionsdialog.show();
		      }
		});
		
		// When the screen is recreated with UserMode already LockForCustomersMode, it goes
		// straight into the locked layout.
		if (app.UserMode == ApplicationMode.LockForCustomersMode)
			EnterInLockForCustomersMode();
	}
	
	/**
	 * Switches to the customer view: it hides options, the saloon label and new-ticket, shows help
	 * and done, and makes done open the unlock dialog. It changes only views and listeners; the
	 * mode itself is held by the app.
	 */
	public void EnterInLockForCustomersMode(){
	
		ImageButton help = (ImageButton) findViewById(R.id.b_help);
		ImageButton done = (ImageButton) findViewById(R.id.b_done);
		ImageButton options = (ImageButton) findViewById(R.id.b_options);
		options.setVisibility(View.GONE);
		TextView saloon = (TextView) findViewById(R.id.tv_currentSaloon);
		saloon.setVisibility(View.GONE);
		TextView newticket = (TextView) findViewById(R.id.b_addticket);
		newticket.setVisibility(View.GONE);		
		
		help.setOnClickListener(new OnClickListener() { 
		      public void onClick(View v)  
		      {
		    	  
		      }
		});
		
		done.setOnClickListener(new OnClickListener() { 
		      public void onClick(View v)  
		      {
					//launch the lock dialog
					final Dialog lock = app.GetLockDialog(TablesActivity.this);
					
					ImageButton close = (ImageButton) lock.findViewById(R.id.b_close);
					close.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									lock.cancel();
								}				     	 
					});
							
					Button b_lock = (Button) lock.findViewById(R.id.b_lock);
					// The same lock dialog layout is relabelled and given the unlock icon, so one
					// layout serves both directions.
					b_lock.setText("Unlock");
					b_lock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unlock36,0,0,0);
					b_lock.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							EditText code = (EditText) lock.findViewById(R.id.et_code) ;
							if (!code.getText().toString().trim().isEmpty()){
								int codeValue;
								try {
									codeValue = Integer.parseInt(code.getText().toString().trim());
								} catch (NumberFormatException e) {
									return;
								}
								// As when locking, a blank or non-int code returns early, and only
								// a true reply from the app leaves lock mode.
								boolean response  = app.ofUi_EndLockForCustomers(codeValue);
								if (response)
								{
									EndLockForCustomersMode();
									lock.cancel();
								}				
							}
						}				     	 
					});
							
					lock.show();
		      }
		});
		
		help.setVisibility(View.VISIBLE);
		done.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reverses the visibility changes of EnterInLockForCustomersMode; done keeps its unlock
	 * listener but is hidden.
	 */
	public void EndLockForCustomersMode(){
		ImageButton help = (ImageButton) findViewById(R.id.b_help);
		ImageButton done = (ImageButton) findViewById(R.id.b_done);
		ImageButton options = (ImageButton) findViewById(R.id.b_options);
		options.setVisibility(View.VISIBLE);
		TextView saloon = (TextView) findViewById(R.id.tv_currentSaloon);
		saloon.setVisibility(View.VISIBLE);
		TextView newticket = (TextView) findViewById(R.id.b_addticket);
		newticket.setVisibility(View.VISIBLE);
		
		help.setVisibility(View.GONE);
		done.setVisibility(View.GONE);		
	}
	
	/**
	 * Both dialog builders use the notitle style and a transparent window, so only the layout's
	 * own shape shows. Callers wire the buttons and call show().
	 */
	public Dialog GetOptionsDialog(Context context){
		
		Dialog confirmdialog = new Dialog(context, R.style.notitle_style);
		confirmdialog.setContentView(R.layout.tableoptions_dialog);	        
		confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //transparent background
        
        return confirmdialog;
	}
	
	public Dialog GetCreateTicketDialog(Context context){
		Dialog addticketdialog = new Dialog(context, R.style.notitle_style);
		addticketdialog.setContentView(R.layout.addticket_dialog);	        
		addticketdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //transparent background
        		
        return addticketdialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
