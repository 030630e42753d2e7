package baem.barmanager.model.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import baem.barmanager.R;

/**
 * Activity / Dialog: Rezepte aus der Datenbank löschen?
 */
public class DeleteRecipesActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set. The activity only hosts the confirmation dialog, and both
		// buttons and cancelling finish it.
		alertDialog();
	}
	
    /**
     * Sicherheitsfrage, ob man die Rezepte aus der Datenbank löschen will.
     */
	private void alertDialog() {
		AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(this);
		
		deleteConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
		deleteConfirmation.setTitle(R.string.db_delete_recipes_title);
		deleteConfirmation.setMessage(R.string.db_delete_recipes_msg);
		deleteConfirmation.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Datenbank löschen
				BarManagerDatabase db = new BarManagerDatabase(getApplicationContext());
				// Runs only after the user has confirmed with yes. The activity then closes.
				db.deleteRecipesDB();
				
				// Activity beenden
				finish();
			}
		});
		deleteConfirmation.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Answering no leaves the database untouched.
				finish();
			}
		});
		deleteConfirmation.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// show alert dialog
		deleteConfirmation.show();
		
	}	
}
