/*
 * Drives the preference screen end to end under Robolectric and checks that each setting changes
 * the rest of the app. The static helpers run in a fixed order: startMain brings up the main
 * screen, openPreferences clicks the menu entry and builds the Preferences activity from the
 * intent that was recorded, and click or clickAndFollow tap a row by its key. Each test then
 * starts the main screen again, or queries the database, to see the effect. The preferences are
 * written on the settings screen and read by the later main screen, so every step must run in that
 * order within one test.
 */
package baem.barmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.ListFragment;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.DeleteRecipesActivity;
import baem.barmanager.model.db.ExporterActivity;
import baem.barmanager.model.db.ImporterActivity;
import baem.barmanager.model.db.ResetActivity;
import baem.barmanager.view.sets.SetListFragment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** Starts the main screen as the launcher path does. */
	public static ActionBarActivity startMain() {
		ActionBarActivity main = Robolectric.buildActivity(ActionBarActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Building an activity does not run posted work, so the looper is idled to let fragments,
		// loaders and any tutorial start finish before the caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Takes all started activities and returns the one of the given class (others, e.g. the tutorial, are dropped). */
	public static Intent nextStarted(Activity activity, Class<?> target) {
		// Keeps only the last match, so when the target was started twice the later intent wins;
		// returns null when none of the queued intents names the class.
		Intent intent, found = null;
		// Each call removes one intent from the activity's started queue, so the loop empties the
		// whole queue; starts made earlier cannot leak into later checks.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
				found = intent;
			}
		}
		return found;
	}

	/** Opens the preference screen from the recipes tab's menu. */
	public static Preferences openPreferences() {
		ActionBarActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.recipe_opt_preferences);
		// The menu click only records the start, so the Preferences activity is built by hand from
		// that intent.
		Intent intent = nextStarted(main, Preferences.class);
		assertNotNull(intent);
		Preferences prefs = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return prefs;
	}

	/** Taps the entry with the given key in the preference list. */
	public static void click(Preferences prefs, String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		// Searches by preference key, not position, so the tests still pass if entries are
		// reordered; a key that is not found fails with the AssertionError below.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// A null view is enough here: the list's item-click handling is driven by position
				// and id.
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + key);
	}

	/** Taps an entry and returns the intent it started. */
	public static Intent clickAndFollow(Preferences prefs, String key) {
		click(prefs, key);
		// Returns null if the tap started nothing, so the caller's getComponent or getAction then
		// throws.
		return shadowOf(prefs).getNextStartedActivity();
	}

	// The screen opens from the menu; its entries start their screens and the pro link holds a store intent
	@Test
	public void entriesStartTheirScreens() {
		Preferences prefs = openPreferences();

		assertEquals(DeleteRecipesActivity.class.getName(), clickAndFollow(prefs, "delete_db").getComponent().getClassName());
		assertEquals(ExporterActivity.class.getName(), clickAndFollow(prefs, "export_db").getComponent().getClassName());
		assertEquals(ImporterActivity.class.getName(), clickAndFollow(prefs, "import_db").getComponent().getClassName());
		Intent reset = clickAndFollow(prefs, "reset_db");
		// The reset intent is checked by resolving it through the package manager, so it passes
		// whether or not it carries an explicit component.
		ResolveInfo resolved = prefs.getPackageManager().resolveActivity(reset, 0);
		assertEquals(ResetActivity.class.getName(), resolved.activityInfo.name);

		Intent pro = clickAndFollow(prefs, "pro_link");
		assertEquals(Intent.ACTION_VIEW, pro.getAction());
		// The data string is also passed as the failure message, so a wrong link shows up in the
		// test output.
		assertTrue(pro.getDataString(), pro.getDataString().endsWith("details?id=baem.barmanager.pro"));
	}

	// Start tab and tutorial chosen on the screen change how the main screen opens
	@Test
	public void startTabAndTutorialTakeEffect() {
		Preferences prefs = openPreferences();
		// Opens the start-tab list dialog; the click below picks its third entry, which the
		// assertions later expect to be the sets tab.
		click(prefs, "start_tab");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Toggles the tutorial setting; a fresh install shows the tutorial on the main screen, so
		// this turns it off and the null check below confirms it.
		click(prefs, "show_tutorial");

		ActionBarActivity main = startMain();
		assertEquals(ActionBarActivity.TAB_SET, main.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(ActionBarActivity.LIST_FRAGMENT_TAG) instanceof SetListFragment);
		assertNull(nextStarted(main, Tutorial.class));
	}

	// Sorting type "rating" sorts the recipe list descending; the bar filter keeps only recipes whose ingredients are all there
	@Test
	public void sortingAndBarFilterShapeTheRecipeList() {
		Preferences prefs = openPreferences();
		// Position 2 in the sort dialog is taken to be "rating", per the test's comment.
		click(prefs, "sorting_type");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		click(prefs, "barfilter");

		// Opens the same database the app uses, so these updates are seen when the main screen
		// builds its list.
		SQLiteDatabase db = new BarManagerDatabase(prefs).getWritableDatabase();
		// Only recipes that have at least one ingredient link can pass the bar filter after their
		// ingredients are marked available. The query is sorted by title so that "recipe" (the
		// last title) and "first" (the first title) pick two fixed rows.
		String withIngredients = "SELECT _id FROM recipes WHERE _id IN (SELECT id_recipe FROM recipesToIngredients) ORDER BY title ";
		long recipe = DatabaseUtils.longForQuery(db, withIngredients + "DESC LIMIT 1", null);
		long first = DatabaseUtils.longForQuery(db, withIngredients + "ASC LIMIT 1", null);
		long all = DatabaseUtils.queryNumEntries(db, "recipes");
		db.execSQL("UPDATE recipes SET rating = 5 WHERE _id = ?", new Object[] { recipe });
		// Marks every ingredient of both chosen recipes as available, so at least these rows pass
		// the bar filter, while recipes with other missing ingredients drop out and the count
		// stays below "all".
		db.execSQL("UPDATE ingredients SET available = 1 WHERE _id IN (SELECT id_ingredient FROM recipesToIngredients WHERE id_recipe IN (?, ?))", new Object[] { recipe, first });

		ActionBarActivity main = startMain();
		ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(ActionBarActivity.LIST_FRAGMENT_TAG);
		Cursor rows = ((CursorAdapter) list.getListAdapter()).getCursor();
		assertTrue(rows.getCount() > 1 && rows.getCount() < all);
		assertEquals(recipe, list.getListAdapter().getItemId(0));
		int barfilter = rows.getColumnIndex("barfilter");
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			// Every row that passes the filter must have a null barfilter or exactly 1; any other
			// value means a recipe with missing ingredients was let through.
			assertTrue(rows.isNull(barfilter) || rows.getFloat(barfilter) == 1f);
		}
	}
}
