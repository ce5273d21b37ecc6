/*
 * Fetches every saloon from the application and shows them in an expandable list. The app object
 * is passed to ExpandableSaloonsAdapter along with the data. The list is built once in onCreate
 * and is not rebuilt when the screen resumes.
 */
package newhotel.waitress.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import newhotel.waitress.adapters.ExpandableSaloonsAdapter;
import newhotel.waitress.models.Saloon;

import software.fenlevel.com.pocket.pos.R;

public class SaloonsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saloons);

		MyApp app = (MyApp) getApplication();
		ArrayList<Saloon> saloons = app.ofUi_getAllSaloons();
		
		ExpandableListView lvsaloons = (ExpandableListView) findViewById(R.id.saloonslist);
		lvsaloons.setAdapter(new ExpandableSaloonsAdapter(this, saloons,app));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
