/*
 * Drives the recipe detail screen under Robolectric, using the database, activity-start and
 * view-reading helpers statically imported from RecipeListTest. Each test seeds or reads the app
 * database through sql and db. It opens RecipeDetailActivity either from a list tap or directly
 * with a recipe_id extra, then checks the shown views against fresh SQL results. fling sends a
 * synthetic swipe to the scroll view and idles the main looper, so a title read afterwards belongs
 * to the recipe the swipe moved to. Menu actions are checked through the intents the activity
 * starts, the toasts it shows and the rows left in the database.
 */
package baem.barmanager.view.recipes;

import static baem.barmanager.view.recipes.RecipeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.*;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import baem.barmanager.R;
import baem.barmanager.view.ActionBarActivity;

/** The recipe detail screen. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest {

	/**
	 * Looks the id up from the window's decor view, so a TextView anywhere in the activity
	 * resolves.
	 */
	static String text(RecipeDetailActivity detail, int id) {
		return RecipeListTest.text(detail.getWindow().getDecorView(), id);
	}

	/**
	 * Opens the detail screen directly with a long recipe_id extra, as a caller outside the list
	 * would; the string id must parse as a long.
	 */
	static RecipeDetailActivity open(String recipe) {
		return start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", Long.parseLong(recipe)));
	}

	/**
	 * Sends a down, a move at the midpoint and an up, all at height 200, over 20 ms of event time;
	 * going from a larger to a smaller x is a swipe to the left.
	 */
	public static void fling(Activity detail, float fromX, float toX) {
		View view = detail.findViewById(R.id.ScrollView01);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 200, 0));
		// Idling lets any work queued on the main looper finish before the caller reads the
		// screen.
		idle();
	}

	/**
	 * The recipe that is last in title order gets known rating, views and taste values, and only
	 * its lowest-id ingredient is made available, so exactly one ingredient row should count as
	 * available.
	 */
	@Test
	public void tapShowsTheRecipeCountsTheViewStoresTheRatingAndFlingsThroughTheList() {
		String titles = "SELECT title FROM recipes" + BY_TITLE;
		// DESC makes this the recipe that sits last in the ascending list, which matches the click
		// on position getCount() - 1 below.
		String recipe = sql("SELECT _id FROM recipes" + BY_TITLE + " DESC").get(0);
		db().execSQL("UPDATE recipes SET rating = 2.5, views = 3, basic_taste = 2, alcohol_strength = 3, consistency = 2, glass = 4 WHERE _id = " + recipe);
		// The "min" aggregate makes the subquery pick only the smallest ingredient id, so one
		// ingredient becomes available and the rest do not.
		available(recipe, "min");
		int count = links(recipe);
		ActionBarActivity main = main();
		ListView list = ((RecipeListFragment) main.getSupportFragmentManager().findFragmentByTag("list_fragment")).getListView();
		list.performItemClick(null, list.getCount() - 1, Long.parseLong(recipe));
		// The list tap only queues an intent; starting it here builds the detail activity from
		// that intent.
		RecipeDetailActivity detail = start(RecipeDetailActivity.class, shadowOf(main).getNextStartedActivity());

		assertEquals(sql("SELECT r.title || c.title || description FROM recipes r, category c WHERE c._id = r.category AND r._id = " + recipe).get(0),
				text(detail, R.id.recipe_detail_title) + text(detail, R.id.recipe_detail_category) + text(detail, R.id.recipe_detail_description));
		RatingBar rating = (RatingBar) detail.findViewById(R.id.recipe_detail_rating_bar);
		assertEquals(2.5f, rating.getRating(), 0);
		ViewGroup table = (ViewGroup) detail.findViewById(R.id.recipe_detail_ingredients_table);
		int blue = 0, gold = 0;
		// Counts ingredient rows by their first text color: blue for the one available ingredient,
		// gold for each missing one. With 4 ingredients the expected string is 1/3.
		for (int i = 0; i < count; i++) {
			int color = ((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(0)).getCurrentTextColor();
			blue += color == Color.parseColor("#136BC2") ? 1 : 0;
			gold += color == Color.parseColor("#D6AA18") ? 1 : 0;
		}
		assertEquals(1 + "/" + (count - 1), blue + "/" + gold);
		// The row after the ingredients shows the available share as a rounded percent. With 4
		// ingredients, 100/4 gives 25, followed by the barfilter text.
		assertEquals(Math.round(100f / count) + detail.getString(R.string.recipe_detail_barfilter), ((TextView) ((ViewGroup) table.getChildAt(count)).getChildAt(0)).getText());
		// The total must be a number with one decimal followed by cl, the default unit system
		// here.
		assertTrue(text(detail, R.id.recipe_detail_totalamount).matches(detail.getString(R.string.amount) + ": \\d+\\.\\d cl"));
		// By the seeded ids, basic taste 2, alcohol strength 3 and consistency 2 must read as
		// bitter, strong and creamy, and glass 4 must show the sekt glass icon.
		assertEquals(detail.getString(R.string.basic_taste_bitter) + detail.getString(R.string.alcohol_strength_strong) + detail.getString(R.string.consistency_creamy),
				text(detail, R.id.recipe_detail_taste_basic) + text(detail, R.id.recipe_detail_taste_alcohol_strengt) + text(detail, R.id.recipe_detail_taste_consistency));
		assertTrue(shows(detail.findViewById(R.id.recipe_detail_glass), R.drawable.ic_glas_sekt));
		// Views were set to 3, so opening the screen must raise the count and store a nonzero
		// last_view.
		assertTrue(Integer.parseInt(sql("SELECT views FROM recipes WHERE _id = " + recipe).get(0)) > 3);
		assertTrue(Long.parseLong(sql("SELECT last_view FROM recipes WHERE _id = " + recipe).get(0)) > 0);

		// A rating change is stored at once, with no save action, as the next query shows.
		rating.setRating(4.5f);
		assertEquals("4.5", sql("SELECT rating FROM recipes WHERE _id = " + recipe).get(0));

		// the last recipe of the list: a fling to the left wraps to the first, back to the right to the last
		fling(detail, 300, 20);
		assertEquals(sql(titles).get(0), text(detail, R.id.recipe_detail_title));
		fling(detail, 20, 300);
		assertEquals(sql(titles + " DESC").get(0), text(detail, R.id.recipe_detail_title));
		// DESC get(1) is the recipe just before the last in the ascending list, so the second
		// right swipe steps one further back.
		fling(detail, 20, 300);
		assertEquals(sql(titles + " DESC").get(1), text(detail, R.id.recipe_detail_title));
	}

	/** As two widget taps open them: the second recipe stands above the first in the list. */
	@Test
	public void flingStepsFromTheShownRecipeWhateverWasOpenedBefore() {
		// Started only for its side effects on the app; the returned activity is not used.
		main();
		List<String> ids = sql("SELECT _id FROM recipes" + BY_TITLE);
		open(ids.get(5));
		RecipeDetailActivity detail = open(ids.get(2));
		// A left swipe from the recipe at index 2 must land on index 3, not on index 6 next to the
		// recipe opened earlier.
		fling(detail, 300, 20);
		assertEquals(sql("SELECT title FROM recipes WHERE _id = " + ids.get(3)).get(0), text(detail, R.id.recipe_detail_title));
	}

	@Test
	public void totalAmountAddsTheVolumeUnitsInTheChosenUnitSystem() {
		String recipe = sql("SELECT _id FROM recipes").get(0);
		// The recipe's links are cleared and replaced by one link per unit, so the total depends
		// only on the table below. Each pair is {unit id, amount}, and the ingredient ids run from
		// 1 to 7.
		db().execSQL("DELETE FROM recipesToIngredients WHERE id_recipe = " + recipe);
		// unit ids 1 cl, 2 BL, 4 g (no volume), 5 EL, 9 oz, 12 liter, 13 bottle
		int[][] units = { { 1, 2 }, { 2, 2 }, { 4, 5 }, { 5, 2 }, { 9, 1 }, { 12, 1 }, { 13, 1 } };
		for (int i = 0; i < units.length; i++) {
			db().execSQL("INSERT INTO recipesToIngredients (id_recipe, id_ingredient, amount, unit) VALUES (?, ?, ?, ?)",
					new Object[] { recipe, i + 1, units[i][1], units[i][0] });
		}
		// The expected 182.0 cl sums the volume rows; by the unit list above, the grams are not a
		// volume.
		assertEquals("Total amount: 182.0 cl", text(open(recipe), R.id.recipe_detail_totalamount));

		Context app = RuntimeEnvironment.getApplication();
		// Switching the preference to the US system and reopening must show the same ingredients
		// summed as 63.4 fl.oz.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.unitsystem_select_key), "unitsystem_us").commit();
		assertEquals("Total amount: 63.4 fl.oz", text(open(recipe), R.id.recipe_detail_totalamount));
	}

	@Test
	public void tasteIdsOutsideTheirRangeGiveNoText() {
		// -1, the no-alcohol value in the list tests, maps to the same text as 0. 4 is past the
		// ranges for basic taste and alcohol strength, 3 is past consistency, and 0 gives no basic
		// taste text.
		RecipeTaste taste = new RecipeTaste(RuntimeEnvironment.getApplication());
		assertEquals(taste.getAlcoholStrength(0), taste.getAlcoholStrength(-1));
		assertNull(taste.getBasicTaste(0));
		assertNull(taste.getBasicTaste(4));
		assertNull(taste.getAlcoholStrength(4));
		assertNull(taste.getConsistency(3));
	}

	@Test
	public void menuAddsToSetShowsSimilarEditsMailsAndDeletes() {
		String set = sql("SELECT _id FROM sets ORDER BY title").get(0);
		// Picks a recipe that is not yet in the first set by title, so adding it must create
		// exactly one link.
		String recipe = sql("SELECT _id FROM recipes WHERE _id NOT IN (SELECT id_recipe FROM recipesToSets WHERE id_set = " + set + ")").get(0);
		String inSet = "SELECT count(*) FROM recipesToSets WHERE id_set = " + set + " AND id_recipe = " + recipe;
		RecipeDetailActivity detail = open(recipe);

		// The add-to-set item opens a list dialog, and the test expects item 0 to be that first
		// set.
		shadowOf(menu(detail, R.id.recipe_detail_opt_add_to_set)).clickOnItem(0);
		assertEquals(detail.getString(R.string.recipe_to_set_notification), ShadowToast.getTextOfLatestToast());
		assertEquals("1", sql(inSet).get(0));

		shadowOf(detail).clickMenuItem(R.id.recipe_detail_opt_showsimilar);
		ActionBarActivity similar = start(ActionBarActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals(similar.getString(R.string.recipe_showsimilar), similar.getSupportActionBar().getTitle());
		// Similar recipes are those that share all three taste values with this one, itself
		// included, in title order. BY_TITLE is rewritten to s.title because both joined tables
		// have a title column.
		assertEquals(sql("SELECT s._id FROM recipes s, recipes r WHERE r._id = " + recipe + " AND s.basic_taste = r.basic_taste"
				+ " AND s.alcohol_strength = r.alcohol_strength AND s.consistency = r.consistency " + BY_TITLE.replace("title", "s.title")), ids(list(similar)));

		shadowOf(detail).clickMenuItem(R.id.recipe_detail_opt_edit);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(RecipeEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent must target RecipeEditActivity and carry the same recipe_id.
		assertEquals(Long.parseLong(recipe), edit.getLongExtra("recipe_id", 0));

		shadowOf(detail).clickMenuItem(R.id.recipe_detail_opt_send_mail);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The mail body must open with title, category and a blank line. String.split drops
		// trailing empty strings, so links plus 5 means five lines besides one per ingredient.
		assertTrue(mail, mail.startsWith(text(detail, R.id.recipe_detail_title) + "\n" + text(detail, R.id.recipe_detail_category) + "\n\n"));
		assertEquals(mail, links(recipe) + 5, mail.split("\n").length);

		// Confirming the delete dialog must remove the recipe and its set link, and finish the
		// screen.
		yes(menu(detail, R.id.recipe_detail_opt_delete));
		assertEquals(detail.getString(R.string.recipe_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals("0", sql("SELECT count(*) FROM recipes WHERE _id = " + recipe).get(0));
		assertEquals("0", sql(inSet).get(0));
		assertTrue(detail.isFinishing());
	}
}
