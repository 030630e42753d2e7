package baem.barmanager.model.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import baem.barmanager.R;

/**
 * Activity without layout that asks for confirmation and then resets the Database inclusive data.
 */
public class ResetActivity extends Activity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.alertDialog();
	}

	private void alertDialog() {
		AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(this);
		deleteConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
		deleteConfirmation.setTitle(R.string.db_reset_title);
		deleteConfirmation.setMessage(R.string.db_reset_msg);
		deleteConfirmation.setPositiveButton(R.string.yes, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// call manual DB reset
				final BarManagerDatabase db = new BarManagerDatabase(getApplicationContext());
				db.resetDB();
				finish();
			}
		});

		// Both buttons and cancelling finish the activity, since the dialog is its only UI.
		deleteConfirmation.setNegativeButton(R.string.no, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// close without resetting
				finish();
			}
		});
		deleteConfirmation.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});
		deleteConfirmation.show();
	}
}
