/*
 * Fills an ExpandableListView with one group per entry in saloons, each group row being a button
 * that shows the saloon's Description. Every group has exactly one child, which is a row holding a
 * GridView. That grid's TablesAdapter lists the tables that app.ofUi_getTablesFromSaloon returns
 * for the saloon's Id. Group ids are list positions, and child ids are child positions.
 */
package newhotel.waitress.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import newhotel.waitress.main.MyApp;
import newhotel.waitress.models.Saloon;

import software.fenlevel.com.pocket.pos.R;

/**
 * One group per saloon; an opened saloon shows the grid of its tables.
 */
public class ExpandableSaloonsAdapter extends BaseExpandableListAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<Saloon> saloons;
	MyApp app;

	public ExpandableSaloonsAdapter(Context context, ArrayList<Saloon> saloons, MyApp app) {
		this.context = context;
		this.saloons = saloons;
		this.app = app;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return saloons.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the whole grid of tables sits in that single child row, so opening
		// a saloon adds exactly one row below it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return saloons.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child has no model of its own, so the saloon of the group is returned for it as
		// well.
		return saloons.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group this is always 0, and ids are not stable because they follow
		// positions rather than saloons.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled group row is reused as it stands; only the button text is reset to the
		// saloon's Description.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.row_saloon, null);
		Button name = (Button) row.findViewById(R.id.b_saloonname);
		name.setText(saloons.get(groupPosition).Description);
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Saloon saloon = saloons.get(groupPosition);
		// Each call inflates a new row and builds a new TablesAdapter, so the grid reflects the
		// tables as they are at the moment the child is shown.
		View row = inflater.inflate(R.layout.row_tables, null);
		GridView grid = (GridView) row.findViewById(R.id.gridView);
		grid.setAdapter(new TablesAdapter(context, app.ofUi_getTablesFromSaloon(saloon.Id), saloon, app));
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
