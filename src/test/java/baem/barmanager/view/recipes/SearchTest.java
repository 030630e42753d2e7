/*
 * Checks the search box in each of the three main tabs of ActionBarActivity and the results screen
 * it opens. For each tab the test selects the tab and finds the SearchView by that tab's menu id.
 * It submits an empty query and then a real one, and starts a new ActionBarActivity from the
 * resulting ACTION_SEARCH intent. The ids in that screen's list fragment are then compared with a
 * hand-written SQL query that states the tab's match rule. The db, sql, ids, row, text, main,
 * start and idle helpers come in through the static import of RecipeListTest.
 */
package baem.barmanager.view.recipes;

import static baem.barmanager.view.recipes.RecipeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.SearchView;

import baem.barmanager.R;
import baem.barmanager.view.ActionBarActivity;

/** The search view of the recipes, ingredients and sets tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void submittedQueryOpensSearchResultsOfEachTab() {
		// The three arrays are indexed by tab position: 0 for recipes, 1 for ingredients and 2 for
		// sets. That index is also the one selected in the loop and asserted as the result's
		// navigation index.
		int[] items = { R.id.recipe_opt_search, R.id.ingredient_opt_search, R.id.set_opt_search };
		String[] queries = { "rum", "rum", "cocktails" };
		// Each query states what a match means. A recipe matches on its own title or on any linked
		// ingredient's title, and DISTINCT drops recipes reached through several rum ingredients.
		// An ingredient must also be undeleted, and a set matches on its title alone.
		String[] matches = {
				"SELECT DISTINCT r._id FROM recipes r LEFT JOIN recipesToIngredients ri ON ri.id_recipe = r._id"
						+ " LEFT JOIN ingredients i ON i._id = ri.id_ingredient WHERE r.title LIKE '%rum%' OR i.title LIKE '%rum%'",
				"SELECT _id FROM ingredients WHERE deleted = 0 AND title LIKE '%rum%'",
				"SELECT _id FROM sets WHERE title LIKE '%cocktails%'" };
		// Stocking the rum ingredients gives some recipes a mix of available and missing
		// ingredients, which the bar-filter percentage check on the recipes tab needs.
		db().execSQL("UPDATE ingredients SET available = 1 WHERE title LIKE '%rum%'");
		// This clause is shared by two queries. It groups links by recipe and keeps recipes whose
		// share of available ingredients lies between 10% and 90%. For example, one available
		// ingredient out of four averages 0.25, which the percentage query renders as "25%".
		String mixed = "FROM recipesToIngredients ri, ingredients i WHERE i._id = ri.id_ingredient GROUP BY id_recipe HAVING avg(available) BETWEEN 0.1 AND 0.9";
		ActionBarActivity main = main();
		for (int tab = 0; tab < 3; tab++) {
			main.getSupportActionBar().getTabAt(tab).select();
			idle();
			SearchView search = (SearchView) main.getWindow().getDecorView().findViewById(items[tab]);
			// Submitting an empty query must start nothing, so the started-activity queue is
			// checked to be empty before the real query is sent.
			search.setQuery("", true);
			assertNull(shadowOf(main).getNextStartedActivity());
			search.setQuery(queries[tab], true);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEARCH, intent.getAction());
			ActionBarActivity result = start(ActionBarActivity.class, intent);

			// The expected title is the search_result_for string, two spaces and then the query,
			// so the recipes tab ends in "  rum".
			assertEquals(result.getString(R.string.search_result_for) + "  " + queries[tab], result.getSupportActionBar().getTitle());
			assertEquals(tab, result.getSupportActionBar().getSelectedNavigationIndex());
			ListFragment list = (ListFragment) result.getSupportFragmentManager().findFragmentByTag("list_fragment");
			// Sets make the comparison ignore row order and duplicate ids.
			TreeSet<String> expected = new TreeSet<String>(sql(matches[tab]));
			// Guards against a vacuous pass: if the seeded data had no match, two empty sets would
			// compare equal.
			assertFalse(expected.isEmpty());
			assertEquals(expected, new TreeSet<String>(ids(list.getListAdapter())));
			if (tab == 0) {
				// the bar filter percentage counts all ingredients of a recipe, not only the matching ones
				String recipe = sql("SELECT id_recipe " + mixed).get(0);
				// Both queries read the first row of the same grouped clause. The results list row
				// for that recipe must show the same percentage in its bar-filter view.
				assertEquals(sql("SELECT CAST(round(avg(available) * 100) AS INTEGER) || '%' " + mixed).get(0), text(row(result, recipe), R.id.recipe_list_barfilter));
			}
		}
	}
}
