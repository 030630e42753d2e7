/*
 * Checks the main tab screen BarManager under Robolectric: which tab is current, each tab's icon
 * and content activity, and how the start tab extra is applied. startTab builds each tab's content
 * activity itself from the intent in its spec, so the tests can look at RecipeActivity's action
 * bar tabs, the ingredient list and the rows of the set list. Looper tasks are run after each
 * build so posted work is done before the checks.
 */
package baem.barmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.view.ingredients.IngredientActivity;
import baem.barmanager.view.recipes.RecipeActivity;
import baem.barmanager.view.sets.SetListFragment;
import baem.barmanager.view.sets.SetsActivity;

import com.actionbarsherlock.app.ActionBar;

@RunWith(RobolectricTestRunner.class)
public class BarManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private TabHost tabHost(Intent intent) {
		BarManager barManager = Robolectric.buildActivity(BarManager.class, intent).setup().get();
		// Runs posted tasks so the tabs are set up before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's TabActivity.getTabHost() makes a new TabHost: the one from the layout is looked up
		return (TabHost) barManager.findViewById(android.R.id.tabhost);
	}

	/** Checks the tab's icon and starts its content as the TabHost would. */
	private Activity startTab(TabHost tabHost, String tag, int icon, Class<? extends Activity> content) {
		TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
		ImageView image = (ImageView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsImage);
		// The icon is matched by the resource id the drawable was created from.
		assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
		Intent intent = shadowOf(spec).getContentAsIntent();
		assertEquals(content.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(content, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void tabsHoldRecipesIngredientsAndSets() {
		TabHost tabHost = tabHost(new Intent(app, BarManager.class));
		// A fresh start also opens the Tutorial.
		assertEquals(Tutorial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Without a START_TAB extra the recipes tab is current.
		assertEquals("recipes", tabHost.getCurrentTabTag());

		RecipeActivity recipes = (RecipeActivity) startTab(tabHost, "recipes", R.drawable.tab_cocktail, RecipeActivity.class);
		ActionBar bar = recipes.getSupportActionBar();
		// The action bar has three tabs, and the third one carries the tab_sets label.
		assertEquals(3, bar.getTabCount());
		assertEquals(app.getString(R.string.tab_sets), bar.getTabAt(2).getText());

		IngredientActivity ingredients = (IngredientActivity) startTab(tabHost, "ingredients", R.drawable.tab_ingredient,
				IngredientActivity.class);
		assertNotNull(ingredients.getListView());

		SetsActivity sets = (SetsActivity) startTab(tabHost, "sets", R.drawable.tab_set, SetsActivity.class);
		SetListFragment setList = (SetListFragment) sets.getSupportFragmentManager().findFragmentById(R.id.set_main_list_frag);
		ListView setRows = setList.getListView();
		boolean christmas = false;
		// Only rows that are laid out as children are searched, so the Christmas set must be among
		// them.
		for (int i = 0; i < setRows.getChildCount(); i++) {
			christmas |= "Christmas Cocktails".equals(((TextView) setRows.getChildAt(i).findViewById(android.R.id.text1)).getText());
		}
		assertTrue(christmas);

		// the sets tab of RecipeActivity switches to SetsActivity
		bar.getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting the tab starts SetsActivity.
		assertEquals(SetsActivity.class.getName(), shadowOf(recipes).getNextStartedActivity().getComponent().getClassName());
	}

	/** The start tab extra selects the tab and is handed on to every tab's activity. */
	@Test
	public void startTabExtraSelectsTab() {
		TabHost tabHost = tabHost(new Intent(app, BarManager.class).putExtra(BarManager.START_TAB, BarManager.TAB_SETS));
		// TAB_SETS makes the sets tab current.
		assertEquals("sets", tabHost.getCurrentTabTag());
		// A missing extra would read as -1, so this proves the recipes tab's intent carries it.
		assertEquals(BarManager.TAB_SETS, shadowOf(shadowOf(tabHost).getSpecByTag("recipes")).getContentAsIntent()
				.getIntExtra(BarManager.START_TAB, -1));
	}
}
