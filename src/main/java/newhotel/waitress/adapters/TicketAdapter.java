/*
 * Shows each Ticket as a row with covers, description and a dollar-prefixed subtotal, plus a
 * delete button hidden in LockForCustomersMode. Delete asks for confirmation and drops the row
 * only when app reports the ticket cancelled. Tapping the row asks app to make the ticket current
 * and opens TicketActivity, or shows a "Blocked Ticket" error when that fails.
 */
package newhotel.waitress.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import newhotel.waitress.main.MyApp;
import newhotel.waitress.main.TicketActivity;
import newhotel.waitress.models.Ticket;
import newhotel.waitress.utils.ApplicationMode;
import newhotel.waitress.utils.Message_Type;

import software.fenlevel.com.pocket.pos.R;

public class TicketAdapter extends ArrayAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<Ticket> objects;
	MyApp app;
		
	public TicketAdapter(Context context , int resource, int textviewresourceid,
			ArrayList<Ticket> objects, MyApp app) {
		
		super(context, resource,textviewresourceid,objects);
		this.context = context;
		this.app = app;
		inflater = LayoutInflater.from(context);
		this.objects = objects;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){

        View row = convertView;
		
        final Ticket element = objects.get(position);
        if (row == null)
        {
            row =
                    inflater.inflate(R.layout.row_ticket, null);
        }
        
        TextView persons = (TextView) row.findViewById(R.id.tv_pcount);
        persons.setText("" + element.Covers);
        
        TextView serie = (TextView) row.findViewById(R.id.tv_serie);
        serie.setText(element.Description);
        
        TextView subtotal = (TextView) row.findViewById(R.id.tv_subtotal);
        subtotal.setText("$"+element.getSubTotal());
        
        ImageButton delete = (ImageButton) row.findViewById(R.id.b_delticket);
        // In LockForCustomersMode the button is GONE, so the confirm-and-cancel path below cannot
        // start from this row.
        if(app.UserMode == ApplicationMode.LockForCustomersMode)
        	delete.setVisibility(View.GONE);
        
        delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog comes from app and must hold tv_message, b_yes and b_no, which are
				// found by id and wired here.
				final Dialog confirmdialog = app.getConfirmationDialog(context);
				
				TextView message_place = (TextView) confirmdialog.findViewById(R.id.tv_message);
				String message = "Do you want to delete this ticket?";
				message_place.setText(message );
				
				Button yes = (Button) confirmdialog.findViewById(R.id.b_yes);
				yes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// remove is the ArrayAdapter's own, taking the ticket out of the backing
						// list and refreshing the list; when cancelTicket returns false the row
						// stays, and the dialog closes either way.
						if (app.cancelTicket(element))
							remove(element);
						confirmdialog.cancel();
					}
				});
				
				Button no = (Button) confirmdialog.findViewById(R.id.b_no);
				no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmdialog.cancel();
					}
				});
				
				confirmdialog.show();
			}
		});

        final LinearLayout container = (LinearLayout)row.findViewById(R.id.ll_ticketcontainer);
        
        // Touches go to the inner container: pressing shows the red pressed background and every
        // other action restores beige.
        container.setOnTouchListener(new View.OnTouchListener() {
        	
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if(event.getAction() == MotionEvent.ACTION_DOWN)
					container.setBackgroundResource(R.drawable.red_background_press);
        		else{
        			container.setBackgroundResource(R.drawable.beige_background);
        			if(event.getAction() == MotionEvent.ACTION_UP)
        			{
        				// Only a true result opens TicketActivity; the false flag is passed to
        				// SetCurrentTicket unchanged.
        				if(app.SetCurrentTicket(element, false)){
        					Intent intent = new Intent();
        					intent.setClass(context, TicketActivity.class);
        					context.startActivity(intent);
        				}
        				else{
        					((Activity)context).runOnUiThread(new Runnable(){
							    @Override
							    public void run() {
							    	// runOnUiThread runs this at once when already on the UI
							    	// thread, where touch callbacks arrive.
							    	String error_message = "Blocked Ticket";
							    	app.MessagesManager.ShowMessage(context, error_message, Message_Type.MT_Error,null);
							    }
        					});
        				}
        			}
        		}
        		// Returning true consumes the whole gesture, so the container gets no click
        		// handling of its own.
        		return true;
        	}
        });
        
        return row;
	}
	
}
