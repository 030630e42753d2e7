/*
 * Drives SetDetailActivity, which lists the recipes of one set in a list fragment, opened both
 * from the sets tab and from a direct intent. The open helper builds the activity from an intent
 * and stores it and its ListView in fields that title and the tests read. It runs the looper
 * before and after fetching the list so the fragment and its rows exist. The first test checks the
 * title, count, sorting, bar filter and taste filter. The second adds a recipe through
 * RecipeSelectActivity, removes it through the context menu and opens a recipe's detail screen.
 */
package baem.barmanager.view.sets;

import static baem.barmanager.view.sets.SetsTest.contextMenu;
import static baem.barmanager.view.sets.SetsTest.idle;
import static baem.barmanager.view.sets.SetsTest.pickFirstRecipe;
import static baem.barmanager.view.sets.SetsTest.position;
import static baem.barmanager.view.sets.SetsTest.query;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.ActionBarActivity;
import baem.barmanager.view.recipes.RecipeDetailActivity;

/** The recipes of one set (SetDetailActivity with SetDetailFragment). */
@RunWith(RobolectricTestRunner.class)
public class SetDetailTest {

	/**
	 * Both fields are set by open and read by title and the tests, so they are null until open
	 * runs.
	 */
	private SetDetailActivity activity;
	private ListView list;

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(SetDetailActivity.class, intent).setup().get();
		idle();
		list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_fragment_container)).getListView();
		idle();
	}

	private String title(int position) {
		// Child views are indexed from the first visible row, so this matches an adapter position
		// only while the list is not scrolled.
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void tappedSetListsItsRecipesWithFiltersAndSort() {
		ActionBarActivity main = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		ListView sets = SetsTest.tab(main, ActionBarActivity.TAB_SET);
		// Finds the row of set id 2 and clicks it with that id, as a tap on the list would.
		int pos = position(sets, 2);
		sets.performItemClick(sets.getChildAt(pos), pos, 2);
		open(shadowOf(main).getNextStartedActivity());

		// Seeded set 2 shows its title and ten recipes, with Caipirinha first before any sort
		// entry is picked.
		assertEquals("Our recommendations", activity.getTitle().toString());
		assertEquals(10, list.getCount());
		assertEquals("Caipirinha", title(0));
		shadowOf(activity).clickMenuItem(R.id.recipe_opt_sorting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("White Russian", title(0));

		// Mojito and Virgin Mojito need only what Mojito needs
		new BarManagerDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"UPDATE ingredients SET available = 1 WHERE _id IN (SELECT id_ingredient FROM recipesToIngredients WHERE id_recipe = ?)",
				new Object[] { 9 });
		// The bar filter keeps only recipes that the stocked ingredients cover. After recipe 9's
		// ingredients are stocked, two recipes remain.
		shadowOf(activity).clickMenuItem(R.id.recipe_opt_bar_filter);
		idle();
		assertEquals(2, list.getCount());
		assertEquals("Virgin Mojito", title(0));
		assertEquals("Mojito", title(1));
		// The bar filter works as a toggle, so a second click restores all ten rows.
		shadowOf(activity).clickMenuItem(R.id.recipe_opt_bar_filter);
		idle();
		assertEquals(10, list.getCount());

		shadowOf(activity).clickMenuItem(R.id.recipe_opt_taste_filter);
		Dialog taste = ShadowDialog.getLatestDialog();
		((SeekBar) taste.findViewById(R.id.recipe_search_taste_bar_basic_taste)).setProgress(1);
		// Saving the taste filter with the basic-taste bar at 1 narrows the list to White Russian
		// alone.
		taste.findViewById(R.id.recipe_search_taste_button_save).performClick();
		idle();
		assertEquals(1, list.getCount());
		assertEquals("White Russian", title(0));
	}

	@Test
	public void addRemoveAndOpenRecipe() {
		// Opens set 1001 straight from an intent carrying its id and a title, without going
		// through the sets tab.
		open(new Intent().putExtra(SetDetailFragment.SET_ID, 1001L).putExtra(SetDetailFragment.SET_TITLE, "Christmas"));
		int count = list.getCount();
		shadowOf(activity).clickMenuItem(R.id.set_detail_opt_add);
		// pickFirstRecipe hands RecipeSelectActivity's result back to this activity. The list then
		// reloads with one more row, and a link row appears in recipesToSets.
		long added = pickFirstRecipe(activity);
		assertEquals(count + 1, list.getCount());
		assertEquals("1", query("SELECT count(*) FROM recipesToSets WHERE id_set = 1001 AND id_recipe = ?", added));

		// Removing through the context menu deletes both the link row and the list row, and
		// position returns -1 once the id is gone.
		contextMenu(list, position(list, added), R.id.set_detail_kxt_delete_from_set);
		idle();
		assertEquals(-1, position(list, added));
		assertEquals("0", query("SELECT count(*) FROM recipesToSets WHERE id_set = 1001 AND id_recipe = ?", added));

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The started intent carries the clicked row's id as recipe_id; the 0 is only the default
		// for a missing extra.
		assertEquals(list.getItemIdAtPosition(0), detail.getLongExtra("recipe_id", 0));
	}
}
