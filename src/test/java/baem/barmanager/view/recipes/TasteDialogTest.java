/*
 * Exercises the taste dialogs of a recipe opened from the recipe list's context menu: first the
 * read-only TasteShowDialog, then the TasteEditDialog reached from its edit button. The helpers
 * open each dialog and check that it is the latest one showing, read labels into a '|'-joined
 * string and fetch seek bars by id. The test reads the first recipe's stored taste columns and
 * compares the shown labels with them. It then moves the edit bars, saves, and checks the toast,
 * the stored columns and what the dialogs show afterwards. The list, query and looper helpers come
 * from RecipeEditTest.
 */
package baem.barmanager.view.recipes;

import static baem.barmanager.view.recipes.RecipeEditTest.contextItem;
import static baem.barmanager.view.recipes.RecipeEditTest.idle;
import static baem.barmanager.view.recipes.RecipeEditTest.main;
import static baem.barmanager.view.recipes.RecipeEditTest.query;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.view.ActionBarActivity;

@RunWith(RobolectricTestRunner.class)
public class TasteDialogTest {

	/**
	 * Appends each view's text followed by '|', so the result always ends with a separator: views
	 * reading a, b and c give "a|b|c|". Each id must name a TextView in the dialog, or the cast
	 * fails.
	 */
	static String texts(Dialog d, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) d.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	static Dialog showTaste(ActionBarActivity main) {
		// Picks the show-taste entry from the context menu of list row 0, the same row whose id
		// the test reads.
		contextItem(main, 0, R.id.recipe_kxt_show_taste);
		Dialog show = ShadowDialog.getLatestDialog();
		assertTrue(show instanceof TasteShowDialog && show.isShowing());
		return show;
	}

	static Dialog edit(Dialog show) {
		// The looper is run after the click so that the show dialog has closed and the edit dialog
		// it opens is the latest one.
		show.findViewById(R.id.recipe_show_taste_button_edit).performClick();
		idle();
		assertFalse(show.isShowing());
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof TasteEditDialog && edit.isShowing());
		return edit;
	}

	static SeekBar bar(Dialog d, int id) {
		return (SeekBar) d.findViewById(id);
	}

	@Test
	public void showAndEditTasteFromContextMenu() {
		ActionBarActivity main = main("unitsystem_metric");
		// This is the id of the first list row. The stored taste is read by this id, so the
		// assertions follow whichever recipe is listed first.
		long id = ((ListView) main.findViewById(android.R.id.list)).getAdapter().getItemId(0);
		// query returns each row as its columns joined by '|', so splitting gives title, basic
		// taste, alcohol strength and consistency.
		String[] taste = query("SELECT title, basic_taste, alcohol_strength, consistency FROM recipes WHERE _id = ?", id).get(0).split("\\|");
		assertEquals("[2, 1, 1]", Arrays.asList(taste).subList(1, 4).toString());

		Dialog show = showTaste(main);
		assertEquals(taste[0], shadowOf(show).getTitle().toString());
		int[] shown = {R.id.recipe_show_taste_basic_taste, R.id.recipe_show_taste_alcohol_strength, R.id.recipe_show_taste_consistency};
		assertEquals(main.getString(R.string.basic_taste_bitter) + "|" + main.getString(R.string.alcohol_strength_weak) + "|"
				+ main.getString(R.string.consistency_fruity) + "|", texts(show, shown));

		Dialog edit = edit(show);
		SeekBar basic = bar(edit, R.id.recipe_edit_taste_bar_basic_taste), alcohol = bar(edit, R.id.recipe_edit_taste_bar_alcohol_strength),
				consistency = bar(edit, R.id.recipe_edit_taste_bar_consistency);
		// For the stored 2, 1, 1 the bars start at 1, 1 and 0. Basic taste and consistency sit one
		// below their stored value, while alcohol strength sits at its stored value.
		assertEquals("1 1 0", basic.getProgress() + " " + alcohol.getProgress() + " " + consistency.getProgress());
		basic.setProgress(2);
		alcohol.setProgress(0);
		consistency.setProgress(1);
		// Moving the bars updates the edit dialog's labels before anything is saved.
		String expected = main.getString(R.string.basic_taste_sour) + "|" + main.getString(R.string.alcohol_strength_none) + "|"
				+ main.getString(R.string.consistency_creamy) + "|";
		assertEquals(expected, texts(edit, R.id.recipe_edit_taste_basic_taste, R.id.recipe_edit_taste_alcohol_strength, R.id.recipe_edit_taste_consistency));
		edit.findViewById(R.id.recipe_edit_taste_button_save).performClick();
		idle();
		assertEquals(main.getString(R.string.taste_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isShowing());
		// Saving bars 2, 0, 1 stores 3, -1, 2. Basic taste and consistency are stored one above
		// their bar, and alcohol strength one below.
		assertEquals("[3|-1|2]", query("SELECT basic_taste, alcohol_strength, consistency FROM recipes WHERE _id = ?", id).toString());

		// shown again: the stored -1 reads as the first alcohol strength, and the edit bar stands at 0
		assertEquals(expected, texts(showTaste(main), shown));
		// The latest dialog here is the show dialog just opened, so edit() opens a fresh edit
		// dialog from it.
		assertEquals(0, bar(edit(ShadowDialog.getLatestDialog()), R.id.recipe_edit_taste_bar_alcohol_strength).getProgress());
	}
}
