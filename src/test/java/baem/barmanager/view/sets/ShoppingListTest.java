/*
 * Checks ShoppingListActivity, which lays out the ingredients for a set's recipes as rows of a
 * TableLayout, split into a to-buy part and an available part. The rows helper turns each TableRow
 * into its cells' texts joined by '|', so section headers and the no-recipes notice come out as a
 * single text. Tests open the screen either from SetDetailActivity's menu or straight from an
 * intent carrying SET_ID. They cover section order, summed amounts, the mail text, the info
 * dialog, deleted ingredients, the unit-system preference, an empty set and a missing set id.
 */
package baem.barmanager.view.sets;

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

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;

/** The shopping list of a set. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A one-cell row gives its text alone, and cells a and b give "a|b". Every table child must be
	 * a TableRow and every cell a TextView, or the casts fail.
	 */
	private static List<String> rows(ShoppingListActivity activity) {
		TableLayout table = (TableLayout) activity.findViewById(R.id.shoppinglist_table);
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			String text = "";
			for (int c = 0; c < row.getChildCount(); c++) {
				text += (c > 0 ? "|" : "") + ((TextView) row.getChildAt(c)).getText();
			}
			rows.add(text);
		}
		return rows;
	}

	private static ShoppingListActivity open(long setId) {
		return Robolectric.buildActivity(ShoppingListActivity.class, new Intent().putExtra(ShoppingListActivity.SET_ID, setId)).setup().get();
	}

	@Test
	public void toGetFirstThenAvailableWithSummedAmountsMailAndInfo() {
		// Christmas Cocktails (set 1001): cream is in two of its recipes (4 + 2)
		new BarManagerDatabase(app).getWritableDatabase().execSQL("UPDATE ingredients SET available = 1 WHERE _id IN (7, 39)");
		// Opening from the set detail menu also checks that the set's id is passed on to the
		// shopping list.
		SetDetailActivity detail = Robolectric.buildActivity(SetDetailActivity.class,
				new Intent().putExtra(SetDetailFragment.SET_ID, 1001L).putExtra(SetDetailFragment.SET_TITLE, "Christmas")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(detail).clickMenuItem(R.id.set_detail_opt_shoppinglist);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();

		List<String> rows = rows(activity);
		// Row 0 is the to-buy header and rows 1 to 11 are missing ingredients. Row 12 is the
		// available header, and rows 13 and 14 are the two stocked ingredients.
		assertEquals(15, rows.size());
		assertEquals(activity.getString(R.string.shopping_list_notavailable), rows.get(0));
		assertEquals("Irish whiskey|40.0 cl", rows.get(1));
		assertEquals(activity.getString(R.string.shopping_list_available), rows.get(12));
		assertEquals("Cognac|30.0 cl", rows.get(13));
		// Cream appears once, with the amounts from both recipes summed into one row.
		assertEquals("Cream|60.0 cl", rows.get(14));

		shadowOf(activity).clickMenuItem(R.id.shoppinglist_opt_send_mail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser and carries the list as plain text. The text has
		// a heading, then each section's title followed by one "name (amount)" line per
		// ingredient.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Shopping list\n\nTo buy\nIrish whiskey (40.0 cl)\n"));
		assertTrue(text, text.endsWith("\nAvailable\nCognac (30.0 cl)\nCream (60.0 cl)\n"));

		shadowOf(activity).clickMenuItem(R.id.shoppinglist_opt_info);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.shopping_list_description), shadowOf(info).getMessage());
	}

	@Test
	public void deletedIngredientsAreLeftOutAndAmountsUseTheUnitSystem() {
		// The unit-system preference is set to US before the activity reads it, so amounts are
		// shown in fl.oz.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.unitsystem_select_key), "unitsystem_us").commit();
		// Ingredient 39 is deleted through the model, and its Cream row must not appear.
		new ModelFactory(new BarManagerDatabase(app)).existingIngredientById(39).delete();
		List<String> rows = rows(open(1001));
		// With no ingredients marked available, the list holds only the to-buy header and twelve
		// ingredient rows, each ending in fl.oz.
		assertEquals(13, rows.size());
		for (String row : rows.subList(1, rows.size())) {
			assertFalse(row, row.startsWith("Cream|"));
			assertTrue(row, row.endsWith(" fl.oz"));
		}
	}

	@Test
	public void setWithoutRecipesSaysSo() {
		long setId = new ModelFactory(new BarManagerDatabase(app)).newSet("Empty").save();
		List<String> rows = rows(open(setId));
		assertEquals(1, rows.size());
		// A set with no recipes shows one row, the no_recipes text, with no section headers.
		assertEquals(app.getString(R.string.no_recipes), rows.get(0));
	}

	@Test
	public void withoutSetIdTheListAndTheMailStayEmpty() {
		// The activity is built without the SET_ID extra, so the table has no rows and the mail
		// text is empty.
		ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		assertEquals(0, rows(activity).size());
		shadowOf(activity).clickMenuItem(R.id.shoppinglist_opt_send_mail);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
