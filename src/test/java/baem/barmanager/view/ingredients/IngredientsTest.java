package baem.barmanager.view.ingredients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.ActionBarActivity;

/** J9: the ingredients tab, its menus and the ingredient form. */
@RunWith(RobolectricTestRunner.class)
public class IngredientsTest {

	private ActionBarActivity activity;
	private ListView list;

	private void openTab() {
		activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		activity.getSupportActionBar().getTabAt(ActionBarActivity.TAB_INGREDIENT).select();
		idle();
		list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(ActionBarActivity.LIST_FRAGMENT_TAG)).getListView();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CheckedTextView row(int position) {
		return (CheckedTextView) list.getChildAt(position);
	}

	private static String query(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			a[i] = String.valueOf(args[i]);
		}
		Cursor c = new BarManagerDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, a);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private void contextMenu(int position, int itemId) {
		row(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (((MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
			}
		}
	}

	private void pickSort(int position) {
		shadowOf(activity).clickMenuItem(R.id.ingredient_opt_sorting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		idle();
	}

	@Test
	public void checkMarksMirrorToggleAndSetAllAvailability() {
		new BarManagerDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("UPDATE ingredients SET available = 1 WHERE title = ?", new Object[] { "Aperol" });
		openTab();
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(row(i).getText().toString(), "1".equals(query("SELECT available FROM ingredients WHERE _id = ?",
					list.getItemIdAtPosition(i))), row(i).isChecked());
		}
		assertEquals("Aperol", row(1).getText().toString());
		assertTrue(row(1).isChecked());

		list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
		list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
		idle();
		assertTrue(row(0).isChecked());
		assertFalse(row(1).isChecked());
		assertEquals("1", query("SELECT available FROM ingredients WHERE _id = ?", list.getItemIdAtPosition(0)));
		assertEquals("0", query("SELECT available FROM ingredients WHERE _id = ?", list.getItemIdAtPosition(1)));

		shadowOf(activity).clickMenuItem(R.id.ingredient_opt_all_on);
		idle();
		assertEquals("0", query("SELECT count(*) FROM ingredients WHERE available = 0"));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(row(i).isChecked());
		}
		shadowOf(activity).clickMenuItem(R.id.ingredient_opt_all_off);
		idle();
		assertEquals("0", query("SELECT count(*) FROM ingredients WHERE available = 1"));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(row(i).isChecked());
		}
	}

	@Test
	public void sortDialogSortsByAvailableAlcoholicAndTitle() {
		openTab();
		String picked = row(3).getText().toString();
		list.performItemClick(row(3), 3, list.getItemIdAtPosition(3));

		// a new column sorts descending, the same column again flips the direction
		pickSort(2);
		assertEquals(picked, row(0).getText().toString());
		assertFalse(row(1).isChecked());
		pickSort(1);
		assertEquals("1", query("SELECT alcoholic FROM ingredients WHERE _id = ?", list.getItemIdAtPosition(0)));
		pickSort(1);
		assertEquals("0", query("SELECT alcoholic FROM ingredients WHERE _id = ?", list.getItemIdAtPosition(0)));
		pickSort(0);
		assertEquals(query("SELECT title FROM ingredients WHERE deleted = 0 ORDER BY title COLLATE NOCASE DESC"),
				row(0).getText().toString());
	}

	@Test
	public void addAndEditSaveTitleAndFlags() {
		openTab();
		shadowOf(activity).clickMenuItem(R.id.ingredient_opt_add);
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		IngredientEditActivity form = Robolectric.buildActivity(IngredientEditActivity.class, add).setup().get();
		TextView title = (TextView) form.findViewById(R.id.ingredient_title);
		ViewGroup layout = (ViewGroup) title.getParent();
		saveButton(layout).performClick();
		assertEquals(form.getString(R.string.form_no_title), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		title.setText("Aaa syrup");
		((CheckBox) form.findViewById(R.id.ingredient_available)).setChecked(true);
		saveButton(layout).performClick();
		assertTrue(form.isFinishing());
		assertEquals("0|1", query("SELECT alcoholic || '|' || available FROM ingredients WHERE title = ?", "Aaa syrup"));
		shadowOf(activity).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
		assertEquals("Aaa syrup", row(0).getText().toString());
		assertTrue(row(0).isChecked());

		contextMenu(0, R.id.ingredient_kxt_edit);
		form = Robolectric.buildActivity(IngredientEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		title = (TextView) form.findViewById(R.id.ingredient_title);
		assertEquals("Aaa syrup", title.getText().toString());
		assertTrue(((CheckBox) form.findViewById(R.id.ingredient_available)).isChecked());
		title.setText("Aaa liqueur");
		((CheckBox) form.findViewById(R.id.ingredient_alcoholic)).setChecked(true);
		((CheckBox) form.findViewById(R.id.ingredient_available)).setChecked(false);
		shadowOf(form).clickMenuItem(R.id.form_opt_save);
		assertTrue(form.isFinishing());
		assertEquals("Aaa liqueur|1|0", query("SELECT title || '|' || alcoholic || '|' || available FROM ingredients WHERE _id = ?",
				list.getItemIdAtPosition(0)));
	}

	private static View saveButton(ViewGroup layout) {
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	@Test
	public void deleteAfterYesMarksDeletedAndHides() {
		openTab();
		int count = list.getCount();
		long id = list.getItemIdAtPosition(0);
		contextMenu(0, R.id.ingredient_kxt_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(count, list.getCount());
		assertEquals("0", query("SELECT deleted FROM ingredients WHERE _id = ?", id));

		contextMenu(0, R.id.ingredient_kxt_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", query("SELECT deleted FROM ingredients WHERE _id = ?", id));
		assertEquals(count - 1, list.getCount());
		assertTrue(id != list.getItemIdAtPosition(0));
	}
}
