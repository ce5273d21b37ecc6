/*
 * Supplies list rows for a list of Category objects, writing each category's Description into a
 * row_menu layout.
 */
package newhotel.waitress.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import newhotel.waitress.models.Category;

import software.fenlevel.com.pocket.pos.R;

public class MenuAdapter extends ArrayAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<Category> menus;
	
	public MenuAdapter(Context context , int resource, int textviewresourceid,
			ArrayList<Category> menus) {
		
		super(context, resource,textviewresourceid,menus);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.menus=menus;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;
		
        // position indexes menus, the same list handed to the base ArrayAdapter, so it matches the
        // adapter's item order.
        Category element = menus.get(position);
        // A new row is inflated only when the list offers no recycled row; a recycled row keeps
        // its layout and only its text is replaced below.
        if (row == null)
        {
            row =
                    inflater.inflate(R.layout.row_menu, null);
        }
               
        TextView menuDesc = (TextView)row.findViewById(R.id.tv_menuDesc);
        menuDesc.setText(element.Description);
                
        return (row);
	
	}
	
}
