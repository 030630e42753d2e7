/*
 * Checks that sort entries 1 to 4 of the set detail screen each bring a different recipe of set 1
 * to the top. The test gives each of the set's first four recipes, in id order, one distinguishing
 * value. It then opens SetDetailActivity for set 1 and picks each entry through the shared sort
 * helper.
 */
package baem.barmanager.view.sets;

import static baem.barmanager.view.recipes.RecipeListTest.db;
import static baem.barmanager.view.recipes.RecipeListTest.ids;
import static baem.barmanager.view.recipes.RecipeListTest.sort;
import static baem.barmanager.view.recipes.RecipeListTest.sql;
import static baem.barmanager.view.recipes.RecipeListTest.start;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import baem.barmanager.R;

/** The set detail list shares the recipe sort entries; each one sorts by what it names. */
@RunWith(RobolectricTestRunner.class)
public class SetDetailSortTest {

	@Test
	public void sortEntriesSortByTheNamedColumn() {
		// These are the set's recipes in id order; at least four are needed, one per sort entry.
		List<String> r = sql("SELECT id_recipe FROM recipesToSets WHERE id_set = 1 ORDER BY id_recipe");
		// Each of the first four recipes gets one distinguishing value: r.get(0) all its
		// ingredients available, r.get(1) rating 5, r.get(2) 99 views and r.get(3) a large
		// last_view. That way each sort has a single expected winner.
		db().execSQL("UPDATE ingredients SET available = 1 WHERE _id IN (SELECT id_ingredient FROM recipesToIngredients WHERE id_recipe = " + r.get(0) + ")");
		db().execSQL("UPDATE recipes SET rating = 5 WHERE _id = " + r.get(1));
		db().execSQL("UPDATE recipes SET views = 99 WHERE _id = " + r.get(2));
		db().execSQL("UPDATE recipes SET last_view = 4102444800000 WHERE _id = " + r.get(3));
		SetDetailActivity detail = start(SetDetailActivity.class, new Intent().putExtra("set_id", 1L).putExtra("set_title", "set"));
		ListFragment list = (ListFragment) detail.getSupportFragmentManager().findFragmentById(R.id.list_fragment_container);

		for (int entry = 1; entry <= 4; entry++) {
			sort(detail, entry);
			// Entry n must put r.get(n - 1) first, and the message names the entry that failed.
			assertEquals("entry " + entry, r.get(entry - 1), ids(list.getListAdapter()).get(0));
		}
	}
}
