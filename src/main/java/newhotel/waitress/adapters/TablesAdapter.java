/*
 * Shows each Table of one Saloon as a row with its description; lifting a finger on a row stores
 * that saloon and table on app and opens TablesActivity.
 */
package newhotel.waitress.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import newhotel.waitress.main.MyApp;
import newhotel.waitress.main.TablesActivity;
import newhotel.waitress.models.Saloon;
import newhotel.waitress.models.Table;

import software.fenlevel.com.pocket.pos.R;

public class TablesAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	Context context;
	ArrayList<Table> tables;
	Saloon saloon;
	MyApp app = null;
	
	public TablesAdapter(Context context,
			ArrayList<Table> tables, Saloon saloon, MyApp app) {
		
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tables = tables;
		this.saloon = saloon;
		this.app = app;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Table element = tables.get(position);
		
		// A new row is inflated on every call and convertView is never used, so each row gets a
		// listener bound to its own position.
		View tableView = inflater.inflate(R.layout.row_table, null);
		
		TextView view = (TextView)tableView.findViewById(R.id.tv_pcount);
		
		TextView desc = (TextView) tableView.findViewById(R.id.tv_description);
		
		desc.setText(element.Description);
             
		tableView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing shows the red pressed background; any other action restores beige, and
				// ACTION_UP, wherever the finger ended, also sets CurrentSaloon and CurrentTable
				// before starting TablesActivity.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tableView.setBackgroundResource(R.drawable.red_background_press);
				}else{
					tableView.setBackgroundResource(R.drawable.beige_background);
					if(event.getAction() == MotionEvent.ACTION_UP){
						app.CurrentSaloon=saloon;
						app.CurrentTable= tables.get(position);
						Intent intent = new Intent();
						intent.setClass(context, TablesActivity.class);
						context.startActivity(intent);
					}
				}
				// Consuming every event keeps the row's own click handling from running.
				return true;
			}
		});
		
		return tableView;
	}
	
	@Override
	public int getCount() {
		return tables.size();
	}
	
	@Override
	public Object getItem(int position) {
		return tables.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
