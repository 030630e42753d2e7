/*
 * Asks the user to pick a unit system from a spinner, stores the choice, then moves on to the main
 * screen. The spinner shows labels from one array resource, while the value saved in the default
 * shared preferences comes from a second array at the same position, so both arrays must keep the
 * same order. Position 0 acts as a prompt and is ignored. After saving, ActionBarActivity starts
 * with ACTION_MAIN and this activity finishes, so the picker does not stay on the back stack.
 */
package baem.barmanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import baem.barmanager.R;

public class UnitSystemSelection extends Activity {
	
	@SuppressWarnings("unused")
	private static final String TAG = UnitSystemSelection.class.getSimpleName();
	
	private Spinner spnSystemSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unitsystem);

		// find Spinner
		spnSystemSelect = (Spinner) findViewById(R.id.unitsystem_select_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.unitsystems_values, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spnSystemSelect.setAdapter(adapter);
		spnSystemSelect.setOnItemSelectedListener(new SelectUnitSystemListener(this));
	}

	/**
	 * Holds the activity as ctx for resources and preferences; as an inner class it also reaches
	 * the activity's spinner and views.
	 */
	private class SelectUnitSystemListener implements AdapterView.OnItemSelectedListener {

		private Context ctx;

		public SelectUnitSystemListener(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// A spinner reports its initial selection at position 0 when first laid out, so
			// skipping it stops the screen from saving and leaving before a real choice; choosing
			// position 2 stores unitsystems_keys[2].
			if (position > 0) {
				spnSystemSelect.setEnabled(true);

				// show "message" on screen instead of dialog
				TextView txtPleaseWait = new TextView(getApplicationContext());
				txtPleaseWait.setText(getString(R.string.unitsystem_select_please_wait));
				txtPleaseWait.setGravity(Gravity.CENTER);
				txtPleaseWait.setTextSize(22f);

				LinearLayout layout = (LinearLayout) findViewById(R.id.unitsystem_select_layout);
				// The please-wait text is appended at the end of the existing layout.
				layout.addView(txtPleaseWait);

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

				SharedPreferences.Editor editor = settings.edit();
				String unitSystemId = ctx.getString(R.string.unitsystem_select_key);

				CharSequence[] unitSystemIds = ctx.getResources().getTextArray(R.array.unitsystems_keys);

				// value is decided by array position
				editor.putString(unitSystemId, unitSystemIds[position].toString());
				// commit() writes before it returns, so the value is stored before the next screen
				// starts.
				editor.commit();

				// go back to main activity, show tabs
				Intent intent = new Intent().setClass(ctx, ActionBarActivity.class).setAction(Intent.ACTION_MAIN);
				UnitSystemSelection.this.startActivity(intent);
				// Finishing removes the picker, so going back from the main screen does not return
				// here.
				UnitSystemSelection.this.finish();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
