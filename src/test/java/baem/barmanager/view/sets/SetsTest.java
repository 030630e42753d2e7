/*
 * Tests the sets tab of ActionBarActivity and the SetEditActivity form, and supplies static
 * helpers that other set tests import. The helpers select a tab and return its list, run the main
 * looper, read one value from the database, click a context-menu entry by id, complete a
 * RecipeSelectActivity round trip and find a list row by id. openTab stores the activity's
 * controller, the activity and the sets list in fields, and every test calls it before reading
 * them. The tests cover listing and sorting, the title check on add and edit, deletion with
 * confirmation, and adding recipes to a set.
 */
package baem.barmanager.view.sets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.ActionBarActivity;

/** The sets tab and the set form. */
@RunWith(RobolectricTestRunner.class)
public class SetsTest {

	/**
	 * Kept so that a test can pause and resume the activity, as the add test does before reading
	 * the new row.
	 */
	private ActivityController<ActionBarActivity> controller;
	private ActionBarActivity activity;
	private ListView list;

	private void openTab() {
		// setup() takes the activity through create, start and resume, so the action bar and its
		// tabs exist.
		controller = Robolectric.buildActivity(ActionBarActivity.class).setup();
		activity = controller.get();
		list = tab(activity, ActionBarActivity.TAB_SET);
	}

	public static ListView tab(ActionBarActivity activity, int tab) {
		activity.getSupportActionBar().getTabAt(tab).select();
		// The looper runs after the tab is selected so its list fragment can be found by tag, and
		// again after fetching it so pending list work is done before callers read rows.
		idle();
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(ActionBarActivity.LIST_FRAGMENT_TAG)).getListView();
		idle();
		return list;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each argument becomes a selection argument through String.valueOf, so longs and ints can be
	 * passed as they are. The result is the first column of the first row as text, or null when
	 * there are no rows; a count query gives a string such as "0".
	 */
	public static String query(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			a[i] = String.valueOf(args[i]);
		}
		Cursor c = new BarManagerDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, a);
		String value = c.moveToFirst() ? c.getString(0) : null;
		// Only the first row is read, and the cursor is closed before the value is returned.
		c.close();
		return value;
	}

	public static void contextMenu(ListView list, int position, int itemId) {
		// A long click opens the context menu, which is read as the latest alert dialog, with
		// MenuItems as its list items.
		list.getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			// Clicks the entry whose menu id matches. If none matches, nothing is clicked and the
			// caller's later assertions fail instead.
			if (((MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
			}
		}
	}

	/** Picks the first recipe in the RecipeSelectActivity the activity started, hands its result back and returns its id. */
	public static long pickFirstRecipe(android.app.Activity activity) {
		// The activity must already have started RecipeSelectActivity for a result, or there is no
		// request to read.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		RecipeSelectActivity select = Robolectric.buildActivity(RecipeSelectActivity.class, request.intent).setup().get();
		ListView recipes = select.getListView();
		long recipe = recipes.getItemIdAtPosition(0);
		recipes.performItemClick(recipes.getChildAt(0), 0, recipe);
		// Passes the select activity's result code and result intent back to the caller as if that
		// activity had finished. The looper then runs so the caller's refresh completes.
		shadowOf(activity).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		idle();
		return recipe;
	}

	/**
	 * Linear scan of adapter ids that returns -1 when no row has the id, which tests use to check
	 * that a row is gone.
	 */
	public static int position(ListView list, long id) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id) {
				return i;
			}
		}
		return -1;
	}

	private String title(int position) {
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	/**
	 * Opens the sets sort dialog and picks the entry at the given position.
	 */
	private void pickSort(int position) {
		shadowOf(activity).clickMenuItem(R.id.set_opt_sorting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		idle();
	}

	@Test
	public void setsTabListsSortsAndAlternatesRows() {
		// The set is saved before the tab opens, so it is in the list and is the newest set.
		new ModelFactory(new BarManagerDatabase(RuntimeEnvironment.getApplication())).newSet("Mm newest").save();
		openTab();
		assertEquals(query("SELECT count(*) FROM sets"), String.valueOf(list.getCount()));
		// The default order is by title, ignoring case, ascending.
		assertEquals(query("SELECT title FROM sets ORDER BY title COLLATE NOCASE"), title(0));
		for (int i = 0; i < 3; i++) {
			// Row backgrounds alternate: even rows use altercolor2 and odd rows altercolor1.
			assertEquals(i % 2 == 0 ? R.drawable.altercolor2 : R.drawable.altercolor1,
					shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		// Sort entry 1 lists the newest set first, and entry 0 then gives titles in descending
		// case-insensitive order.
		pickSort(1);
		assertEquals("Mm newest", title(0));
		pickSort(0);
		assertEquals(query("SELECT title FROM sets ORDER BY title COLLATE NOCASE DESC"), title(0));
	}

	@Test
	public void addAndEditRefuseBlankTitle() {
		openTab();
		shadowOf(activity).clickMenuItem(R.id.set_opt_add);
		SetEditActivity form = Robolectric.buildActivity(SetEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView titleView = (TextView) form.findViewById(R.id.set_title_edit);
		// A title of only spaces counts as blank: saving shows form_no_title and the form stays
		// open.
		titleView.setText("  ");
		shadowOf(form).clickMenuItem(R.id.form_opt_save);
		assertEquals(form.getString(R.string.form_no_title), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		titleView.setText("Aaa party");
		((ViewGroup) titleView.getParent()).getChildAt(1).performClick();
		assertTrue(form.isFinishing());
		// Pausing, resuming and idling the tab's activity makes the list show the new set, which
		// sorts first by title.
		controller.pause().resume();
		idle();
		assertEquals("Aaa party", title(0));

		// The edit form opens filled with the row's current title, and saving writes the new title
		// to that row's id.
		contextMenu(list, 0, R.id.set_kxt_edit);
		form = Robolectric.buildActivity(SetEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		titleView = (TextView) form.findViewById(R.id.set_title_edit);
		assertEquals("Aaa party", titleView.getText().toString());
		titleView.setText("Aab party");
		shadowOf(form).clickMenuItem(R.id.form_opt_save);
		assertEquals("Aab party", query("SELECT title FROM sets WHERE _id = ?", list.getItemIdAtPosition(0)));

		// an id that matches no row opens the form empty
		form = Robolectric.buildActivity(SetEditActivity.class, new Intent().putExtra(SetEditActivity.SET_ID, 9999L)).setup().get();
		assertEquals("", ((TextView) form.findViewById(R.id.set_title_edit)).getText().toString());
	}

	@Test
	public void deleteAfterYesRemovesSetAndItsLinks() {
		openTab();
		int count = list.getCount();
		contextMenu(list, position(list, 2), R.id.set_kxt_delete);
		// Set 2 is deleted only once the positive button of the confirmation dialog is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(count - 1, list.getCount());
		assertEquals(-1, position(list, 2));
		assertEquals("0", query("SELECT count(*) FROM recipesToSets WHERE id_set = 2"));
		// Links of other sets remain, so deletion removes only the deleted set's rows in
		// recipesToSets.
		assertTrue(Integer.parseInt(query("SELECT count(*) FROM recipesToSets WHERE id_set = 1")) > 0);
	}

	@Test
	public void addRecipeJoinsTheSetOnceAndShoppingListOpens() {
		openTab();
		for (int round = 0; round < 2; round++) {
			// Each round, the picked recipe must have exactly one link. If the same first recipe
			// is offered again, adding it a second time must not create a second link.
			contextMenu(list, position(list, 2), R.id.set_kxt_add_recipe);
			long recipe = pickFirstRecipe(activity);
			assertEquals("1", query("SELECT count(*) FROM recipesToSets WHERE id_set = 2 AND id_recipe = ?", recipe));
		}

		contextMenu(list, position(list, 2), R.id.set_kxt_shoppinglist);
		Intent shopping = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShoppingListActivity.class.getName(), shopping.getComponent().getClassName());
		// The shopping list is started with the set's id in the SET_ID extra.
		assertEquals(2L, shopping.getLongExtra(ShoppingListActivity.SET_ID, 0));
	}
}
