/*
 * Checks the extended recipe search screen: its category and rating spinners, the ingredient rows
 * added through pickIngredient from RecipeEditTest, and that leaving the screen closes the
 * category cursor. query from the same class supplies the expected category count from the
 * database.
 */
package baem.barmanager.view.recipes;

import static baem.barmanager.view.recipes.RecipeEditTest.pickIngredient;
import static baem.barmanager.view.recipes.RecipeEditTest.query;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import baem.barmanager.R;

@RunWith(RobolectricTestRunner.class)
public class RecipeExtendedSearchTest {

	@Test
	public void spinnersFilledAndIngredientsAddedAndRemoved() {
		RecipeExtendedSearchActivity search = Robolectric.buildActivity(RecipeExtendedSearchActivity.class).setup().get();
		Spinner category = (Spinner) search.findViewById(R.id.recipe_search_category);
		assertEquals(query("SELECT count(*) FROM category").get(0), String.valueOf(category.getCount()));
		Spinner rating = (Spinner) search.findViewById(R.id.recipe_search_rating);
		StringBuilder ratings = new StringBuilder();
		for (int i = 0; i < rating.getCount(); i++) {
			ratings.append(rating.getItemAtPosition(i));
		}
		// The rating spinner offers the values 1 to 5 in order.
		assertEquals("12345", ratings.toString());

		TableLayout table = (TableLayout) search.findViewById(R.id.recipe_edit_ingredients_table);
		String first = pickIngredient(search, R.id.recipe_search_add_ingredient_button, 0);
		String second = pickIngredient(search, R.id.recipe_search_add_ingredient_button, 3);
		// Picking row 0 a second time adds no row, so two rows remain.
		pickIngredient(search, R.id.recipe_search_add_ingredient_button, 0);
		assertEquals(2, table.getChildCount());
		assertEquals(first, ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		((TableRow) table.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(1, table.getChildCount());
		assertEquals(second, ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void leavingClosesTheCategoriesCursor() {
		ActivityController<RecipeExtendedSearchActivity> search = Robolectric.buildActivity(RecipeExtendedSearchActivity.class).setup();
		Cursor categories = ((CursorAdapter) ((Spinner) search.get().findViewById(R.id.recipe_search_category)).getAdapter()).getCursor();
		// Pausing, stopping and destroying must close the cursor behind the category spinner's
		// adapter.
		search.pause().stop().destroy();
		assertTrue(categories.isClosed());
	}
}
