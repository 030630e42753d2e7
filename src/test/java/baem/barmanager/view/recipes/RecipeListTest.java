/*
 * Tests the recipes tab of the main screen and holds static helpers that the detail, edit and
 * search tests share. db keeps one database helper per application instance, and sql, links and
 * available read or change data through it before a screen starts. start builds an activity, idles
 * the looper and drains the intents that activity started. menu and yes drive option menus and
 * their confirm dialogs. List checks compare adapter item ids, read through ids, with SQL results
 * in BY_TITLE order.
 */
package baem.barmanager.view.recipes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.ActionBarActivity;

/** The recipes tab of the main screen. Its helpers serve the search and recipe detail tests too. */
@RunWith(RobolectricTestRunner.class)
public class RecipeListTest {

	/**
	 * Case-insensitive title order, matching the list's starting order so that adapter ids can be
	 * compared with SQL results.
	 */
	static final String BY_TITLE = " ORDER BY title COLLATE NOCASE";
	/**
	 * Shared across tests; db replaces it when the application instance changes.
	 */
	private static BarManagerDatabase helper;

	/** Each test has its own application and database file. */
	public static SQLiteDatabase db() {
		// Compares applications by identity, so a helper built for an earlier test's application
		// is replaced rather than reused.
		if (helper == null || helper.getContext() != RuntimeEnvironment.getApplication()) {
			helper = new BarManagerDatabase(RuntimeEnvironment.getApplication());
		}
		return helper.getWritableDatabase();
	}

	/** The first column of each row. */
	public static List<String> sql(String sql) {
		List<String> values = new ArrayList<String>();
		Cursor c = db().rawQuery(sql, null);
		while (c.moveToNext()) {
			// Only column 0 is kept, and a NULL value becomes a null entry.
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts an activity; what it starts itself (the tutorial) is dropped. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		// Each call removes one intent, and the empty loop runs until the queue is empty.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		return activity;
	}

	/**
	 * Clicks the option item and returns the newest alert dialog; if the item shows none, that may
	 * be a dialog from an earlier step.
	 */
	public static AlertDialog menu(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static List<String> ids(ListAdapter adapter) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(String.valueOf(adapter.getItemId(i)));
		}
		return ids;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean shows(View image, int drawable) {
		// Two drawables loaded from the same resource share a ConstantState, so identity tells
		// which resource the image shows.
		return ((ImageView) image).getDrawable().getConstantState() == image.getResources().getDrawable(drawable).getConstantState();
	}

	static ActionBarActivity main() {
		return start(ActionBarActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	static ListAdapter list(ActionBarActivity main) {
		return ((RecipeListFragment) main.getSupportFragmentManager().findFragmentByTag("list_fragment")).getListAdapter();
	}

	static View row(ActionBarActivity main, String recipe) {
		// Builds the row view for a recipe at its adapter position into a throwaway parent; the id
		// must be in the list, or the index is -1.
		return list(main).getView(ids(list(main)).indexOf(recipe), null, new FrameLayout(main));
	}

	public static int links(String recipe) {
		return Integer.parseInt(sql("SELECT count(*) FROM recipesToIngredients WHERE id_recipe = " + recipe).get(0));
	}

	public static void available(String recipe, String which) {
		// which is an SQL aggregate name or empty. "min" marks only the recipe's lowest ingredient
		// id available, while "" leaves the bare column and marks all of them.
		db().execSQL("UPDATE ingredients SET available = 1 WHERE _id IN (SELECT " + which + "(id_ingredient) FROM recipesToIngredients WHERE id_recipe = " + recipe + ")");
	}

	@Test
	public void listShowsRecipesWithStarsNoAlcoholIconAndBarfilter() {
		// Takes a no-alcohol recipe, rates it 3.5 and makes one of its ingredients available.
		String noAlc = sql("SELECT _id FROM recipes WHERE alcohol_strength = -1").get(0);
		db().execSQL("UPDATE recipes SET rating = 3.5 WHERE _id = " + noAlc);
		available(noAlc, "min");
		ActionBarActivity main = main();

		assertEquals(sql("SELECT _id FROM recipes" + BY_TITLE), ids(list(main)));
		View row = row(main, noAlc);
		assertEquals(sql("SELECT title FROM recipes WHERE _id = " + noAlc).get(0), text(row, android.R.id.text1));
		assertEquals(View.VISIBLE, row.findViewById(R.id.recipe_list_no_alc).getVisibility());
		// One ingredient is available, so with 3 ingredients the row shows 33%.
		assertEquals(Math.round(100f / links(noAlc)) + "%", text(row, R.id.recipe_list_barfilter));
		ViewGroup stars = (ViewGroup) row.findViewById(R.id.recipe_list_rating_wrapper);
		// A 3.5 rating shows three full stars, a half star and one grey star.
		int[] expected = { R.drawable.asterisk_yellow, R.drawable.asterisk_yellow, R.drawable.asterisk_yellow, R.drawable.asterisk_half, R.drawable.asterisk_grey };
		assertEquals(5, stars.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertTrue("star " + i, shows(stars.getChildAt(i), expected[i]));
		}
		String alc = sql("SELECT _id FROM recipes WHERE alcohol_strength > 0").get(0);
		// A recipe with alcohol keeps the icon's space but hides the icon.
		assertEquals(View.INVISIBLE, row(main, alc).findViewById(R.id.recipe_list_no_alc).getVisibility());
	}

	@Test
	public void returningToTheTabShowsAddedAndDeletedRecipes() {
		ActivityController<ActionBarActivity> controller = Robolectric.buildActivity(ActionBarActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		ActionBarActivity main = controller.get();
		String deleted = ids(list(main)).get(0);
		RecipeEditActivity edit = RecipeEditTest.openNew(main);
		// The main screen is stopped while a recipe is added and another is deleted from other
		// screens.
		controller.pause().stop();
		((TextView) edit.findViewById(R.id.recipe_edit_title)).setText("New Drink");
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);
		yes(menu(RecipeDetailTest.open(deleted), R.id.recipe_detail_opt_delete));

		// On return, the list must match the current table, including both changes.
		controller.restart().resume();
		idle();
		assertEquals(sql("SELECT _id FROM recipes" + BY_TITLE), ids(list(main)));
		assertTrue(sql("SELECT title FROM recipes").contains("New Drink"));
	}

	@Test
	public void sortDialogSortsByTheNamedColumnAndTogglesDirection() {
		// Recipes 1 to 4 by id get the top rating, the most views, a large last_view value and all
		// ingredients available, so each one leads one sort.
		List<String> r = sql("SELECT _id FROM recipes ORDER BY _id");
		db().execSQL("UPDATE recipes SET rating = 5 WHERE _id = " + r.get(1));
		db().execSQL("UPDATE recipes SET views = 99 WHERE _id = " + r.get(2));
		db().execSQL("UPDATE recipes SET last_view = 4102444800000 WHERE _id = " + r.get(3));
		available(r.get(4), "");
		ActionBarActivity main = main();
		// the list starts by title ascending; a new column sorts descending, the same one again flips it
		sort(main, 2);
		assertEquals(r.get(1), ids(list(main)).get(0));
		sort(main, 2);
		assertEquals(r.get(1), ids(list(main)).get(r.size() - 1));
		sort(main, 3);
		assertEquals(r.get(2), ids(list(main)).get(0));
		sort(main, 4);
		assertEquals(r.get(3), ids(list(main)).get(0));
		sort(main, 1);
		// The first row after the barfilter sort must show full availability.
		assertEquals("100%", text(row(main, ids(list(main)).get(0)), R.id.recipe_list_barfilter));
		sort(main, 0);
		assertEquals(sql("SELECT _id FROM recipes" + BY_TITLE + " DESC").get(0), ids(list(main)).get(0));
	}

	public static void sort(Activity activity, int entry) {
		// Opens the sort dialog and clicks the entry at that position.
		shadowOf(menu(activity, R.id.recipe_opt_sorting)).clickOnItem(entry);
	}

	@Test
	public void barFilterKeepsRecipesWithAllIngredientsAvailableAndRetitlesItem() {
		String recipe = sql("SELECT _id FROM recipes").get(5);
		available(recipe, "");
		// Makeable recipes are those with no unavailable ingredient; row 5 is made fully
		// available, so the list cannot be empty.
		List<String> makeable = sql("SELECT _id FROM recipes r WHERE NOT EXISTS (SELECT 1 FROM recipesToIngredients ri, ingredients i"
				+ " WHERE ri.id_recipe = r._id AND i._id = ri.id_ingredient AND i.available = 0)" + BY_TITLE);
		ActionBarActivity main = main();
		RoboMenuItem item = new RoboMenuItem(R.id.recipe_opt_bar_filter);

		// Calls the menu handler directly with a RoboMenuItem so that the item's changed title can
		// be read back.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		assertTrue(makeable.contains(recipe));
		assertEquals(makeable, ids(list(main)));
		assertEquals(main.getString(R.string.barfilter_on), item.getTitle());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		assertEquals(main.getString(R.string.barfilter_off), item.getTitle());
		// Turning the filter off must list every recipe again.
		assertEquals(sql("SELECT count(*) FROM recipes").get(0), String.valueOf(list(main).getCount()));
	}

	@Test
	public void tasteFilterNarrowsListAndKeepsItsChoice() {
		// Taking the basic taste of a no-alcohol recipe ensures the filter matches at least one
		// row.
		String taste = sql("SELECT basic_taste FROM recipes WHERE alcohol_strength = -1").get(0);
		ActionBarActivity main = main();

		shadowOf(main).clickMenuItem(R.id.recipe_opt_taste_filter);
		TasteSearchDialog dialog = (TasteSearchDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.recipe_search_taste_bar_basic_taste)).setProgress(Integer.parseInt(taste));
		((SeekBar) dialog.findViewById(R.id.recipe_search_taste_bar_alcohol_strength)).setProgress(1);
		// The basic taste bar takes the stored value itself, while progress 1 on the alcohol bar
		// must select recipes with alcohol_strength -1, as asserted below.
		dialog.findViewById(R.id.recipe_search_taste_button_save).performClick();

		assertEquals(sql("SELECT _id FROM recipes WHERE alcohol_strength = -1 AND basic_taste = " + taste + BY_TITLE), ids(list(main)));
		shadowOf(main).clickMenuItem(R.id.recipe_opt_taste_filter);
		View reopened = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The reopened dialog must still show the chosen alcohol strength.
		assertEquals(main.getString(R.string.alcohol_strength_none), text(reopened, R.id.recipe_search_taste_alcohol_strength));
	}

	@Test
	public void filterToSetSavesExactlyTheListedRecipes() {
		// The search intent narrows the list to the recipes that match "rum".
		ActionBarActivity main = start(ActionBarActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rum"));
		AlertDialog dialog = menu(main, R.id.recipe_opt_filter_to_set);
		((EditText) shadowOf(dialog).getView()).setText("Rum set");
		yes(dialog);
		assertEquals(main.getString(R.string.set_saved), ShadowToast.getTextOfLatestToast());
		// Compared as sorted sets, because the stored set has no order.
		assertEquals(new TreeSet<String>(ids(list(main))), new TreeSet<String>(sql("SELECT id_recipe FROM recipesToSets, sets WHERE id_set = sets._id AND title = 'Rum set'")));

		// A search with no hits must refuse to save a set.
		main = start(ActionBarActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such drink"));
		yes(menu(main, R.id.recipe_opt_filter_to_set));
		assertEquals(main.getString(R.string.filter_to_set_no_recipes), ShadowToast.getTextOfLatestToast());
	}
}
