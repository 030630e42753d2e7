/*
 * Exercises the ingredients tab: check marks tied to each ingredient's available flag, the sort
 * dialog, the add and edit form, and soft delete. openTab builds the main activity and switches to
 * the ingredients list, and must run before row, column, menu or pickSort, which read the activity
 * and list fields. The tab, query, idle and contextMenu helpers come from SetsTest. Results are
 * checked twice, on the list's rows and in the database, so each change must reach both the UI and
 * storage.
 */
package baem.barmanager.view.ingredients;

import static baem.barmanager.view.sets.SetsTest.contextMenu;
import static baem.barmanager.view.sets.SetsTest.idle;
import static baem.barmanager.view.sets.SetsTest.query;
import static baem.barmanager.view.sets.SetsTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.ActionBarActivity;

/** The ingredients tab and the ingredient form. */
@RunWith(RobolectricTestRunner.class)
public class IngredientsTest {

	private ActionBarActivity activity;
	private ListView list;

	private void openTab() {
		activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		list = tab(activity, ActionBarActivity.TAB_INGREDIENT);
	}

	private CheckedTextView row(int position) {
		// Rows are read by child index, so positions stay valid only while the list is not
		// scrolled.
		return (CheckedTextView) list.getChildAt(position);
	}

	private String column(String column, int position) {
		// Looks up the given column for the row shown at this position, using the row's id, so the
		// check follows the database and not the view.
		return query("SELECT " + column + " FROM ingredients WHERE _id = ?", list.getItemIdAtPosition(position));
	}

	private void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	private void pickSort(int position) {
		shadowOf(activity).clickMenuItem(R.id.ingredient_opt_sorting);
		// Opens the sort menu, then taps the dialog entry at this position; the looper is idled so
		// the requery has run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		idle();
	}

	@Test
	public void checkMarksMirrorToggleAndSetAllAvailability() {
		// Runs before openTab, so the list is built with Aperol already marked available.
		new BarManagerDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("UPDATE ingredients SET available = 1 WHERE title = 'Aperol'");
		openTab();
		assertFalse(row(0).isChecked());
		assertEquals("Aperol", row(1).getText().toString());
		assertTrue(row(1).isChecked());

		// A tap on each row toggles it: row 0 goes off to on and Aperol goes on to off, in both
		// the check mark and the available column.
		list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
		list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
		idle();
		assertTrue(row(0).isChecked());
		assertFalse(row(1).isChecked());
		assertEquals("1", column("available", 0));
		assertEquals("0", column("available", 1));

		menu(R.id.ingredient_opt_all_on);
		// "All on" must leave no ingredient unavailable, and every visible row must be checked.
		assertEquals("0", query("SELECT count(*) FROM ingredients WHERE available = 0"));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(row(i).isChecked());
		}
		menu(R.id.ingredient_opt_all_off);
		assertEquals("0", query("SELECT count(*) FROM ingredients WHERE available = 1"));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(row(i).isChecked());
		}
	}

	private Cursor shownCursor() {
		return ((CursorAdapter) list.getAdapter()).getCursor();
	}

	@Test
	public void sortDialogSortsByAvailableAlcoholicAndTitle() {
		openTab();
		String picked = row(3).getText().toString();
		// Marks the fourth row available so that sorting by availability should bring it to the
		// top.
		list.performItemClick(row(3), 3, list.getItemIdAtPosition(3));
		Cursor shown = shownCursor();
		// a new column sorts descending, the same column again flips the direction
		pickSort(2);
		// Re-sorting swaps in a new cursor and must close the old one.
		assertTrue(shown.isClosed());
		// The first pick of a column sorts descending, so the single ingredient checked just
		// before comes first.
		assertEquals(picked, row(0).getText().toString());
		pickSort(1);
		assertEquals("1", column("alcoholic", 0));
		pickSort(1);
		// Picking the same column again reverses the direction: alcoholic first gives 1 at the
		// top, then 0.
		assertEquals("0", column("alcoholic", 0));
		pickSort(0);
		// Title was not the last column picked, so it starts descending, and case is ignored when
		// comparing.
		assertEquals(query("SELECT title FROM ingredients ORDER BY title COLLATE NOCASE DESC"), row(0).getText().toString());
		// leaving the tab releases the last list
		shown = shownCursor();
		tab(activity, ActionBarActivity.TAB_SET);
		// Switching to another tab must close the cursor the ingredients list was using.
		assertTrue(shown.isClosed());
	}

	@Test
	public void addAndEditSaveTitleAndFlags() {
		openTab();
		menu(R.id.ingredient_opt_add);
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		IngredientEditActivity form = Robolectric.buildActivity(IngredientEditActivity.class, add).setup().get();
		TextView title = (TextView) form.findViewById(R.id.ingredient_title);
		ViewGroup layout = (ViewGroup) title.getParent();
		// The fourth child of the title's parent works as the save control; with an empty title it
		// shows a toast and the form stays open.
		layout.getChildAt(3).performClick();
		assertEquals(form.getString(R.string.form_no_title), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		title.setText("Aaa syrup");
		((CheckBox) form.findViewById(R.id.ingredient_available)).setChecked(true);
		layout.getChildAt(3).performClick();
		assertTrue(form.isFinishing());
		// The form's result is sent back to the tab by hand, so the tab can reload and show the
		// new row.
		shadowOf(activity).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
		assertEquals("Aaa syrup", row(0).getText().toString());
		assertTrue(row(0).isChecked());
		// An unchecked alcoholic box is stored as 0.
		assertEquals("0", column("alcoholic", 0));

		contextMenu(list, 0, R.id.ingredient_kxt_edit);
		form = Robolectric.buildActivity(IngredientEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		title = (TextView) form.findViewById(R.id.ingredient_title);
		assertEquals("Aaa syrup", title.getText().toString());
		title.setText("Aaa liqueur");
		((CheckBox) form.findViewById(R.id.ingredient_alcoholic)).setChecked(true);
		((CheckBox) form.findViewById(R.id.ingredient_available)).setChecked(false);
		shadowOf(form).clickMenuItem(R.id.form_opt_save);
		assertTrue(form.isFinishing());
		// Reads all three fields in a single query; the menu save writes title "Aaa liqueur",
		// alcoholic 1 and available 0 to the same row.
		assertEquals("Aaa liqueur|1|0", column("title || '|' || alcoholic || '|' || available", 0));

		// an id that matches no row opens the form empty
		form = Robolectric.buildActivity(IngredientEditActivity.class, new Intent().putExtra(IngredientEditActivity.INGREDIENT_ID, 9999L)).setup().get();
		// An id that matches no row loads nothing, and the title field stays empty.
		assertEquals("", ((TextView) form.findViewById(R.id.ingredient_title)).getText().toString());
	}

	@Test
	public void deleteAfterYesMarksDeletedAndHides() {
		openTab();
		int count = list.getCount();
		long id = list.getItemIdAtPosition(0);
		contextMenu(list, 0, R.id.ingredient_kxt_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Delete sets the deleted flag rather than removing the row; the list then leaves it out,
		// so the count drops by one and row 0 becomes a different ingredient.
		assertEquals("1", query("SELECT deleted FROM ingredients WHERE _id = ?", id));
		assertEquals(count - 1, list.getCount());
		assertTrue(id != list.getItemIdAtPosition(0));
	}
}
