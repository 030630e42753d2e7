/*
 * Walks the recipe editor through its create, edit, ingredient-pick, validation and leave flows,
 * then checks what was written by reading the database through query. The helpers chain together:
 * main stores a unit system and starts the main screen, and openNew or contextItem makes that
 * screen start the editor. next pulls that intent from the started-activity queue, and
 * pickIngredient runs IngredientSelectActivity by hand and feeds its result back. idle must follow
 * any step that queues work on the main looper before views or dialogs are read. Editor rows are
 * read by child position: amount field, unit spinner, title and remove button.
 */
package baem.barmanager.view.recipes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.ActionBarActivity;

@RunWith(RobolectricTestRunner.class)
public class RecipeEditTest {

	static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started of that class. */
	static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity removes each intent it returns, so intents for other classes
		// ahead of the match are dropped, and a later call cannot find the same one again.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		// Reached when the queue runs empty without a match.
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** The main screen as the splash screen opens it, with the unit system chosen. */
	static ActionBarActivity main(String unitSystem) {
		// commit writes synchronously, so the unit system is stored before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("unitsystem", unitSystem).commit();
		// ACTION_MAIN starts the main screen as a launcher would; setup runs create through
		// resume.
		ActionBarActivity main = Robolectric.buildActivity(ActionBarActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		return main;
	}

	/** Long-presses a row of the recipes list and picks the context menu entry with the given id. */
	static void contextItem(ActionBarActivity main, int row, int itemId) {
		// Robolectric shows the context menu as an alert dialog whose adapter items are MenuItems,
		// so the entry is found by id rather than by position.
		ListView list = (ListView) main.findViewById(android.R.id.list);
		list.showContextMenuForChild(list.getChildAt(row));
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		// Only reached when no entry has the requested id.
		fail("no context menu item " + itemId);
	}

	/** Presses the add button, picks the ingredient in the given row of IngredientSelectActivity and hands its result back. */
	static String pickIngredient(Activity caller, int buttonId, int row) {
		// The click queues the select intent. That same intent object is passed to receiveResult
		// later, so the caller can match the result to its request.
		caller.findViewById(buttonId).performClick();
		Intent request = next(caller, IngredientSelectActivity.class);
		IngredientSelectActivity select = Robolectric.buildActivity(IngredientSelectActivity.class, request).setup().get();
		ListView list = select.getListView();
		// Without measure and layout the list has no child views. The 20000-pixel-high layout
		// creates rows down to that height, so getChildAt(row) is non-null for small row numbers.
		list.measure(0, 0);
		list.layout(0, 0, 480, 20000);
		// The title is read before the click, because the select activity finishes on it.
		String title = ((TextView) list.getChildAt(row)).getText().toString();
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		assertTrue(select.isFinishing());
		// Hands the select activity's result code and data to the caller, as onActivityResult
		// would receive them.
		shadowOf(caller).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		idle();
		return title;
	}

	/**
	 * Row i of the editor's ingredient table. Children 0 to 3 are the amount field, the unit
	 * spinner, the title and the remove button.
	 */
	static TableRow row(Activity edit, int i) {
		return (TableRow) ((TableLayout) edit.findViewById(R.id.recipe_edit_ingredients_table)).getChildAt(i);
	}

	static int rows(Activity edit) {
		return ((TableLayout) edit.findViewById(R.id.recipe_edit_ingredients_table)).getChildCount();
	}

	/**
	 * The add item on the main screen starts the editor, which is built from that intent and
	 * idled.
	 */
	static RecipeEditActivity openNew(ActionBarActivity main) {
		shadowOf(main).clickMenuItem(R.id.recipe_opt_add);
		RecipeEditActivity edit = Robolectric.buildActivity(RecipeEditActivity.class, next(main, RecipeEditActivity.class)).setup().get();
		idle();
		return edit;
	}

	/**
	 * Binds each argument as its string form, joins a row's columns with "|" and returns one
	 * string per row; a null column comes out as "null". A fresh helper is opened and closed on
	 * each call.
	 */
	static List<String> query(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// rawQuery takes only string bind arguments, so longs and CharSequences are converted
			// here.
			a[i] = String.valueOf(args[i]);
		}
		BarManagerDatabase db = new BarManagerDatabase(RuntimeEnvironment.getApplication());
		Cursor c = db.getReadableDatabase().rawQuery(sql, a);
		List<String> result = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				line.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			result.add(line.toString());
		}
		c.close();
		db.close();
		return result;
	}

	@Test
	public void newRecipeIsStoredAndShownInDetail() {
		RecipeEditActivity edit = openNew(main("unitsystem_metric"));
		// For a new recipe the taste button is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.recipe_edit_taste_button).getVisibility());
		((TextView) edit.findViewById(R.id.recipe_edit_title)).setText("Test Drink");
		Spinner category = (Spinner) edit.findViewById(R.id.recipe_edit_category);
		category.setSelection(2);
		Spinner glass = (Spinner) edit.findViewById(R.id.recipe_edit_glass);
		glass.setSelection(3);
		String first = pickIngredient(edit, R.id.recipe_edit_add_ingredient_button, 0);
		// Picks rows 0 and 1 of the select list, so the two ingredients differ and each gets its
		// own row.
		String second = pickIngredient(edit, R.id.recipe_edit_add_ingredient_button, 1);
		assertEquals(2, rows(edit));
		// Editor rows keep the order in which the ingredients were picked.
		assertEquals(first, ((TextView) row(edit, 0).getChildAt(2)).getText().toString());
		((EditText) row(edit, 0).getChildAt(0)).setText("2");
		((Spinner) row(edit, 0).getChildAt(1)).setSelection(1);
		((EditText) row(edit, 1).getChildAt(0)).setText("3");
		((Spinner) row(edit, 1).getChildAt(1)).setSelection(2);
		// Idles so any work queued by the field and spinner changes runs before the page switch.
		idle();
		// The description sits on a separate page reached by this button.
		edit.findViewById(R.id.recipe_edit_description_button).performClick();
		((TextView) edit.findViewById(R.id.recipe_edit_description)).setText("Shake well");
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);

		assertEquals(edit.getString(R.string.recipe_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		List<String> recipe = query("SELECT _id, category, glass, description FROM recipes WHERE title = 'Test Drink'");
		assertEquals(1, recipe.size());
		// The row string starts with the new id, before the first "|".
		String id = recipe.get(0).split("\\|")[0];
		assertEquals(id + "|" + category.getSelectedItemId() + "|" + glass.getSelectedItemId() + "|Shake well", recipe.get(0));
		// Unit positions 1 and 2 are stored as unit ids 2 and 3, one above the position; ordering
		// by amount puts the 2 before the 3.
		assertEquals("[2|2|" + first + ", 3|3|" + second + "]", query("SELECT amount, unit, i.title FROM recipesToIngredients r2i"
				+ " JOIN ingredients i ON i._id = r2i.id_ingredient WHERE id_recipe = ? ORDER BY amount", id).toString());

		// the detail screen, as the list opens it
		Intent detailIntent = new Intent(edit, RecipeDetailActivity.class).putExtra("recipe_id", Long.parseLong(id));
		RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, detailIntent).setup().get();
		idle();
		assertEquals("Test Drink", ((TextView) detail.findViewById(R.id.recipe_detail_title)).getText().toString());
		assertEquals(((TextView) category.getSelectedView()).getText(), ((TextView) detail.findViewById(R.id.recipe_detail_category)).getText());
		assertEquals("Shake well", ((TextView) detail.findViewById(R.id.recipe_detail_description)).getText().toString());
		TableLayout ingredients = (TableLayout) detail.findViewById(R.id.recipe_detail_ingredients_table);
		// The detail table lists the second ingredient first, with units 3 and 2 shown as dash and
		// bar spoon.
		assertEquals("3 dash " + second, ((TextView) ((TableRow) ingredients.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("2 bar spoon " + first, ((TextView) ((TableRow) ingredients.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void categoryAndGlassStayPickedAfterTheDescriptionPage() {
		RecipeEditActivity edit = openNew(main("unitsystem_metric"));
		((TextView) edit.findViewById(R.id.recipe_edit_title)).setText("Picked Drink");
		((Spinner) edit.findViewById(R.id.recipe_edit_category)).setSelection(2);
		((Spinner) edit.findViewById(R.id.recipe_edit_glass)).setSelection(3);
		edit.findViewById(R.id.recipe_edit_description_button).performClick();
		edit.findViewById(R.id.recipe_edit_ingredients_button).performClick();
		Spinner category = (Spinner) edit.findViewById(R.id.recipe_edit_category);
		Spinner glass = (Spinner) edit.findViewById(R.id.recipe_edit_glass);
		// After switching to the description page and back, the spinners must still show positions
		// 2 and 3, and the save must store the ids of those entries.
		assertEquals("2|3", category.getSelectedItemPosition() + "|" + glass.getSelectedItemPosition());
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);
		assertEquals(category.getSelectedItemId() + "|" + glass.getSelectedItemId(), query("SELECT category, glass FROM recipes WHERE title = 'Picked Drink'").get(0));
	}

	/**
	 * Maps an editor row to its ingredient id by looking up the row's title among this recipe's
	 * links. get(0) throws if the title is not linked to the recipe.
	 */
	static String ingredientOf(TableRow row, long recipeId) {
		return query("SELECT id_ingredient FROM recipesToIngredients r2i JOIN ingredients i ON i._id = r2i.id_ingredient"
				+ " WHERE id_recipe = ? AND i.title = ?", recipeId, ((TextView) row.getChildAt(2)).getText()).get(0);
	}

	@Test
	public void editKeepsChangesAndRemoves() {
		ActionBarActivity main = main("unitsystem_metric");
		// Edits the first list row through its context menu and reads the id the editor will open
		// with.
		contextItem(main, 0, R.id.recipe_kxt_edit);
		Intent intent = next(main, RecipeEditActivity.class);
		long id = intent.getLongExtra("recipe_id", 0);
		// The stored title, category, glass and description are kept to compare with after the
		// save.
		String before = query("SELECT title, category, glass, description FROM recipes WHERE _id = ?", id).get(0);
		String sql = "SELECT id_ingredient, amount, unit FROM recipesToIngredients WHERE id_recipe = ? ORDER BY id_ingredient";
		List<String> links = query(sql, id);
		RecipeEditActivity edit = Robolectric.buildActivity(RecipeEditActivity.class, intent).setup().get();
		idle();
		String[] stored = before.split("\\|");
		assertEquals(stored[0], ((TextView) edit.findViewById(R.id.recipe_edit_title)).getText().toString());
		assertEquals(links.size(), rows(edit));
		// One row is removed and another changed, so at least two links are needed; the test
		// demands three.
		assertTrue(links.size() >= 3);
		edit.findViewById(R.id.recipe_edit_taste_button).performClick();
		// For a stored recipe the taste button opens TasteEditDialog, which is dismissed without
		// changes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TasteEditDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// description page shows the stored text; back on the ingredients page the rows are rebuilt
		edit.findViewById(R.id.recipe_edit_description_button).performClick();
		TextView description = (TextView) edit.findViewById(R.id.recipe_edit_description);
		assertEquals(stored[3], description.getText().toString());
		description.setText("New text");
		edit.findViewById(R.id.recipe_edit_ingredients_button).performClick();
		idle();
		// The page switch rebuilds the rows, and their count must match the stored links again.
		assertEquals(links.size(), rows(edit));
		((TextView) edit.findViewById(R.id.recipe_edit_title)).setText("Renamed");

		// the first row is removed, the second gets a new amount
		String removed = ingredientOf(row(edit, 0), id), changed = ingredientOf(row(edit, 1), id);
		((EditText) row(edit, 1).getChildAt(0)).setText("7.5");
		// Child 3 is the remove button. Removing row 0 shifts the changed row up, which is why
		// both ids were read first.
		row(edit, 0).getChildAt(3).performClick();
		assertEquals(links.size() - 1, rows(edit));
		String added = pickIngredient(edit, R.id.recipe_edit_add_ingredient_button, 0);
		// The count rising back to the original shows that the ingredient picked from row 0 was
		// not already linked.
		assertEquals(links.size(), rows(edit));
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);

		// Category and glass must be unchanged, while title and description take the new values.
		assertEquals("Renamed|" + stored[1] + "|" + stored[2] + "|New text",
				query("SELECT title, category, glass, description FROM recipes WHERE _id = ?", id).get(0));
		// The expected links are the stored ones minus the removed ingredient, with the changed
		// one's amount now 7.5 and its unit kept.
		List<String> expected = new ArrayList<String>();
		for (String link : links) {
			String[] l = link.split("\\|");
			if (l[0].equals(changed)) {
				expected.add(l[0] + "|7.5|" + l[2]);
			} else if (!l[0].equals(removed)) {
				expected.add(link);
			}
		}
		List<String> after = query(sql, id);
		String addedLink = query("SELECT r2i.id_ingredient, amount, unit FROM recipesToIngredients r2i JOIN ingredients i"
				+ " ON i._id = r2i.id_ingredient WHERE id_recipe = ? AND i.title = ?", id, added).get(0);
		// The added link is taken out before comparing; in the metric system it must default to
		// amount 0 and unit 1.
		assertTrue(after.remove(addedLink));
		assertTrue(addedLink.endsWith("|0|1"));
		// The two lists line up in order because both come from the same query, ordered by
		// ingredient id.
		assertEquals(expected, after);
	}

	/** The first ingredient of the select list is already in the recipe: picked again it keeps its one row, and removing that row removes it. */
	@Test
	public void storedIngredientPickedAgainIsRemovedWithItsRow() {
		main("unitsystem_metric");
		String id = query("SELECT _id FROM recipes").get(0);
		// The same case-insensitive title order as the select list, so this is the ingredient its
		// row 0 shows.
		String first = query("SELECT _id FROM ingredients WHERE deleted = 0 ORDER BY title COLLATE NOCASE").get(0);
		// Links that ingredient to the first recipe with amount 2 and unit 1 before the editor
		// opens.
		RecipeListTest.db().execSQL("INSERT OR REPLACE INTO recipesToIngredients (id_recipe, id_ingredient, amount, unit) VALUES (?, ?, 2, 1)",
				new Object[] { id, first });
		RecipeEditActivity edit = Robolectric.buildActivity(RecipeEditActivity.class, new Intent().putExtra("recipe_id", Long.parseLong(id))).setup().get();
		int rows = rows(edit);
		String title = pickIngredient(edit, R.id.recipe_edit_add_ingredient_button, 0);
		// Picking an ingredient that is already in the recipe must not add a row.
		assertEquals(rows, rows(edit));
		// Finds that ingredient's row by title and presses its remove button.
		for (int i = 0; i < rows; i++) {
			if (((TextView) row(edit, i).getChildAt(2)).getText().toString().equals(title)) {
				row(edit, i).getChildAt(3).performClick();
				break;
			}
		}
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);
		assertEquals(edit.getString(R.string.recipe_saved), ShadowToast.getTextOfLatestToast());
		// After the save, no link to that ingredient may remain.
		assertEquals("0", query("SELECT count(*) FROM recipesToIngredients WHERE id_recipe = ? AND id_ingredient = ?", id, first).get(0));
	}

	@Test
	public void newIngredientDefaultsToFlOzInUsSystem() {
		RecipeEditActivity edit = openNew(main("unitsystem_us"));
		((TextView) edit.findViewById(R.id.recipe_edit_title)).setText("US Drink");
		String ingredient = pickIngredient(edit, R.id.recipe_edit_add_ingredient_button, 0);
		// In the US system a new row's unit spinner starts at position 8, stored as unit id 9, one
		// above the position as in the metric case.
		assertEquals(8, ((Spinner) row(edit, 0).getChildAt(1)).getSelectedItemPosition());
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);
		assertEquals("[" + ingredient + "|9]", query("SELECT i.title, unit FROM recipesToIngredients r2i JOIN recipes r ON r._id = id_recipe"
				+ " JOIN ingredients i ON i._id = id_ingredient WHERE r.title = 'US Drink'").toString());
	}

	@Test
	public void blankTitleIsRefusedAndBackAsksFirst() {
		RecipeEditActivity edit = openNew(main("unitsystem_metric"));
		// Both counts come back in one row, so any insert made by the refused save would show in
		// the comparison.
		String counts = "SELECT (SELECT count(*) FROM recipes), (SELECT count(*) FROM recipesToIngredients)";
		List<String> before = query(counts);
		((TextView) edit.findViewById(R.id.recipe_edit_title)).setText("  ");
		pickIngredient(edit, R.id.recipe_edit_add_ingredient_button, 0);
		shadowOf(edit).clickMenuItem(R.id.recipe_edit_opt_save);
		assertEquals(edit.getString(R.string.form_no_title), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The refused save writes neither the recipe nor the picked ingredient link.
		assertEquals(before, query(counts));

		// Back asks first: the negative button keeps the editor open, and the positive one closes
		// it.
		edit.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.recipe_edite_close_dialog_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(edit.isFinishing());
		edit.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
	}
}
