/*
 * Edits the title of the set whose id arrives as SET_ID in the launching intent. onCreate opens
 * the database and finds the title field. When an id came in, it loads the stored title through
 * showDetail, which opens, reads and closes the set cursor in one go. Saving, from the button or
 * the save menu item, writes the title through the Set returned by ModelFactory and finishes,
 * while a blank title only shows a message.
 */
package baem.barmanager.view.sets;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Set;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.lang.StringUtils;

public class SetEditActivity extends SherlockActivity {
	private static final String TAG = SetEditActivity.class.getSimpleName();
	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	private Cursor setCursor;
	private ModelFactory modelFactory;
	/**
	 * True when no SET_ID extra was passed; only then is loading the stored title skipped.
	 */
	private boolean isNewSet;
	private long setId;
	public static final String SET_ID = "set_id";
	private TextView titleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_set);
		
		barDb = new BarManagerDatabase(this);
		cursorFactory = new CursorFactory(barDb);
		modelFactory = new ModelFactory(barDb);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(SET_ID)) {
			setId = extras.getLong(SET_ID);
		} else {
			isNewSet = true;
		}
		
		// The title view must be bound before showDetail writes into it.
		bindView();
		
		ActionBar bar = getSupportActionBar();
 		bar.setIcon(android.R.drawable.ic_menu_edit);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

	
		if (!isNewSet) {
			showDetail();
		}
	}
	
	/**
	 * Registers the cursor only below Honeycomb. showDetail closes the set cursor itself right
	 * after reading it.
	 */
	@SuppressWarnings("deprecation")
	public void startManagingCursor (Cursor c){
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			super.startManagingCursor(c);
	}

	public void onDestroy() {
		// setCursor is already closed in showDetail, so only the database is left to close here.
		barDb.close();
		super.onDestroy();
	}

	private void showDetail() {
		createCursorSet();
		// An id that matches no row leaves the title empty.
		if (setCursor.getCount() > 0)
			loadTitle();
		setCursor.close();
	}
	
	/**
	 * erzeuge Set-Cursor
	 */
	private void createCursorSet() {
		setCursor = cursorFactory.createSetByIdCursor(setId);
		// Registered only when a row exists. loadTitle reads the current row, so showDetail calls it
		// only then.
		if (setCursor.moveToFirst())
			startManagingCursor(setCursor);
	}


	private void bindView() {
		titleView = (TextView) findViewById(R.id.set_title_edit);
	}
	
	private void loadTitle(){
		titleView.setText(setCursor.getString(setCursor.getColumnIndexOrThrow("title")));
	}

	/**
	 * Button gedrueckt
	 * 
	 * @param v
	 */
	public void onClickSendForm(View v) {
		saveSet();
	}

	private void saveSet() {
		// isNotBlank also rejects a title of only spaces, such as "   ". An accepted title is
		// saved as typed, with no trimming.
		if (titleView.getText() != null && StringUtils.isNotBlank(titleView.getText().toString())) {
	

			String setTitle;

			setTitle = titleView.getText().toString();

			
			Set set = modelFactory.existingSetById(setId);
			// The title must be set before save so the new value is the one written.
			set.setTitle(setTitle);
			set.save();
				

			Toast.makeText(this, getString(R.string.set_saved), android.widget.Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, getString(R.string.form_no_title), android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.form_opt, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Home and cancel both leave without saving, and only the save item goes through the
			// title check.
			case android.R.id.home:
		           finish();
		            break;

		case R.id.form_opt_save:
			saveSet();
			break;
		case R.id.form_opt_cancel:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	
}
