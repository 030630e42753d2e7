/*
 * Runs the main screen on a large landscape configuration so it takes the two-pane layout, with
 * the list on one side and a detail fragment beside it. setUp builds the activity once per test,
 * keeps its controller for lifecycle replays, and drains the tutorial start so each test sees only
 * its own starts. Taps in the list are expected to update the detail pane in place, with no new
 * activity, except a set's recipe, which opens SetRecipeDetailActivity. The helpers read the
 * fragments by their tags and read the row titles from android.R.id.text1.
 */
package baem.barmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.view.recipes.RecipeDetailFragment;
import baem.barmanager.view.recipes.RecipeDetailTest;
import baem.barmanager.view.recipes.RecipeListFragment;
import baem.barmanager.view.sets.SetDetailFragment;
import baem.barmanager.view.sets.SetListFragment;
import baem.barmanager.view.sets.SetRecipeDetailActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-large-land")
public class TabletTest {

	private Application app;
	private ActionBarActivity main;
	/**
	 * Kept so setPaneKeepsSetAfterReturn can replay pause/stop/restart/start/resume on the same
	 * activity.
	 */
	private org.robolectric.android.controller.ActivityController<ActionBarActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(ActionBarActivity.class,
				new Intent(app, ActionBarActivity.class).setAction(Intent.ACTION_MAIN)).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// the tutorial opened over the main screen
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	private Fragment fragment(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	private static void tap(ListView list, int position) {
		// Adjusts for scrolling: getChildAt counts from the first visible row, so position minus
		// getFirstVisiblePosition gives the child that holds that position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String title(ListView list, int position) {
		// Reads the child at index "position" directly, so it only works while the list is not
		// scrolled; the tests use the first few rows.
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void recipeTapUpdatesDetailPane() {
		// The qualifiers must make the activity report tablet mode; without it the rest of the
		// test does not apply.
		assertTrue(main.isTablet());
		assertTrue(fragment(ActionBarActivity.LIST_FRAGMENT_TAG) instanceof RecipeListFragment);
		Fragment detail = fragment(ActionBarActivity.DETAIL_FRAGMENT_TAG);
		assertTrue(detail instanceof RecipeDetailFragment);
		// The detail fragment's view must sit inside the tablet detail container, which shows that
		// the two-pane layout is in use.
		assertEquals(main.findViewById(R.id.detail_fragment_container), detail.getView().getParent());
		ListView recipes = list(fragment(ActionBarActivity.LIST_FRAGMENT_TAG));
		// the detail pane starts with the first recipe
		assertEquals(title(recipes, 0), text(R.id.recipe_detail_title));

		tap(recipes, 2);
		// On a tablet a recipe tap must not start an activity; it only refills the pane.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(title(recipes, 2), text(R.id.recipe_detail_title));
		assertEquals(recipes.getItemIdAtPosition(2), ((RecipeDetailFragment) detail).getRecipeId());
	}

	/** A swipe in the pane steps from the row the user tapped, in the recipes tab and beside a set's recipe. */
	@Test
	public void swipeInThePaneStepsFromTheTappedRow() {
		ListView recipes = list(fragment(ActionBarActivity.LIST_FRAGMENT_TAG));
		tap(recipes, 2);
		// After tapping row 2, this fling must step the pane to row 3, the row after the one that
		// was tapped.
		RecipeDetailTest.fling(main, 300, 20);
		assertEquals(title(recipes, 3), text(R.id.recipe_detail_title));

		SetRecipeDetailActivity setRecipe = tapSetRecipe(openChristmasSet(), 0);
		ListView setRecipes = (ListView) setRecipe.findViewById(android.R.id.list);
		tap(setRecipes, 1);
		// Inside the set's recipe screen, tapping row 1 and then flinging must land on row 2.
		RecipeDetailTest.fling(setRecipe, 300, 20);
		assertEquals(title(setRecipes, 2), ((TextView) setRecipe.findViewById(R.id.recipe_detail_title)).getText().toString());
	}

	/** Selects the sets tab and taps set 1001 (Christmas Cocktails: three recipes); returns the detail pane's list. */
	private ListView openChristmasSet() {
		main.getSupportActionBar().getTabAt(ActionBarActivity.TAB_SET).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment(ActionBarActivity.LIST_FRAGMENT_TAG) instanceof SetListFragment);
		ListView setRecipes = list(fragment(ActionBarActivity.DETAIL_FRAGMENT_TAG));
		// Before a set is picked, the detail list shows the "no set selected" empty text.
		assertEquals(app.getString(R.string.no_sets_select), ((TextView) setRecipes.getEmptyView()).getText().toString());
		ListView sets = list(fragment(ActionBarActivity.LIST_FRAGMENT_TAG));
		int christmas = 0;
		// Finds the set by its row id, not its position, so the sort order of the sets list does
		// not matter.
		while (sets.getItemIdAtPosition(christmas) != 1001) {
			christmas++;
		}
		tap(sets, christmas);
		// Picking a set fills the detail pane; no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
		return setRecipes;
	}

	private SetRecipeDetailActivity tapSetRecipe(ListView setRecipes, int position) {
		tap(setRecipes, position);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SetRecipeDetailActivity.class.getName(), intent.getComponent().getClassName());
		SetRecipeDetailActivity setRecipe = Robolectric.buildActivity(SetRecipeDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The opened screen is titled with the set's name and shows the tapped recipe.
		assertEquals("Christmas Cocktails", setRecipe.getSupportActionBar().getTitle());
		assertEquals(title(setRecipes, position), ((TextView) setRecipe.findViewById(R.id.recipe_detail_title)).getText().toString());
		return setRecipe;
	}

	@Test
	public void setTapShowsRecipesAndRecipeOpensSetRecipeDetail() {
		ListView setRecipes = openChristmasSet();
		assertTrue(fragment(ActionBarActivity.DETAIL_FRAGMENT_TAG) instanceof SetDetailFragment);
		assertEquals(3, setRecipes.getAdapter().getCount());
		SetRecipeDetailActivity setRecipe = tapSetRecipe(setRecipes, 0);
		assertEquals(3, ((ListView) setRecipe.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	/** Coming back from a set's recipe, the pane still belongs to that set (onResume rereads the intent). */
	@Test
	public void setPaneKeepsSetAfterReturn() {
		ListView setRecipes = openChristmasSet();
		tapSetRecipe(setRecipes, 0);
		// Replays leaving and coming back to the main screen; the pane must still list the set's
		// three recipes afterwards.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, setRecipes.getAdapter().getCount());
		SetRecipeDetailActivity setRecipe = tapSetRecipe(setRecipes, 1);
		// The set id travels as the "set_id" long extra; the default 0 would show it was missing.
		assertEquals(1001, setRecipe.getIntent().getLongExtra("set_id", 0));
		assertEquals(3, ((ListView) setRecipe.findViewById(android.R.id.list)).getAdapter().getCount());
	}
}
