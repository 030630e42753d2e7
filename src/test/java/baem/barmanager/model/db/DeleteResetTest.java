/*
 * Drives the "delete_db" and "reset_db" preference entries end to end. The preference click yields
 * the intent, the matching activity is built, its latest alert dialog is answered, and then the
 * row counts of five tables are read. Counts are joined into one string in TABLES order and
 * compared with the counts taken before.
 */
package baem.barmanager.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import baem.barmanager.view.Preferences;
import baem.barmanager.view.PreferencesTest;

@RunWith(RobolectricTestRunner.class)
public class DeleteResetTest {

	private static final String[] TABLES = { "recipes", "recipesToIngredients", "recipesToSets", "ingredients", "sets" };

	/** Opens the preference entry, answers its dialog and returns the row counts of TABLES afterwards. */
	private static String answer(String key, int button) {
		Preferences prefs = PreferencesTest.openPreferences();
		Intent intent = PreferencesTest.clickAndFollow(prefs, key);
		// Any key other than reset_db builds the delete activity.
		Class<? extends Activity> target = "reset_db".equals(key) ? ResetActivity.class : DeleteRecipesActivity.class;
		Activity activity = Robolectric.buildActivity(target, intent).setup().get();
		// The confirmation dialog is open after setup, and idling the looper runs the work the
		// click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity finishes after either answer.
		assertTrue(activity.isFinishing());
		return counts(activity);
	}

	private static String counts(Context context) {
		SQLiteDatabase db = new BarManagerDatabase(context).getReadableDatabase();
		StringBuilder counts = new StringBuilder();
		for (String table : TABLES) {
			// Each count is followed by one space, and the tests compare that trailing space too.
			counts.append(DatabaseUtils.queryNumEntries(db, table)).append(' ');
		}
		db.close();
		return counts.toString();
	}

	// "yes" on delete empties the recipe tables and keeps ingredients and sets; "no" keeps everything
	@Test
	public void deleteRecipes() {
		String seeded = counts(RuntimeEnvironment.getApplication());
		assertEquals(seeded, answer("delete_db", DialogInterface.BUTTON_NEGATIVE));
		// Indexes 3 and 4 are ingredients and sets in TABLES order.
		String[] before = seeded.split(" ");
		assertEquals("0 0 0 " + before[3] + " " + before[4] + " ", answer("delete_db", DialogInterface.BUTTON_POSITIVE));
	}

	// "yes" on reset rebuilds the seeded database from the assets; "no" keeps the changes
	@Test
	public void resetDatabase() {
		String seeded = counts(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = new BarManagerDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Deleting all recipes and adding a set gives the reset something to undo.
		db.execSQL("DELETE FROM recipes");
		db.execSQL("INSERT INTO sets (title) VALUES (?)", new Object[] { "Party" });
		db.close();
		String changed = counts(RuntimeEnvironment.getApplication());

		assertEquals(changed, answer("reset_db", DialogInterface.BUTTON_NEGATIVE));
		// "Yes" must restore exactly the counts of the seeded database.
		assertEquals(seeded, answer("reset_db", DialogInterface.BUTTON_POSITIVE));
	}
}
