/*
 * Builds a three-tab screen in the older TabActivity style, where each tab hosts its own activity
 * launched by an intent. onCreate may first start the tutorial, then inflates the layout and
 * prepares the TabHost. It adds the recipe, ingredient and set tabs in that order, so their
 * indices match TAB_RECIPES, TAB_INGREDIENTS and TAB_SETS. Extras from the launching intent are
 * kept in a field and copied into each tab intent, and the START_TAB extra picks the tab shown
 * first. Ad setup runs last and pads the tab content area.
 */
package baem.barmanager.view;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.util.AdmobUtil;
import baem.barmanager.util.PreferenceUtil;
import baem.barmanager.view.ingredients.IngredientActivity;
import baem.barmanager.view.recipes.RecipeActivity;
import baem.barmanager.view.sets.SetsActivity;

/**
 * Tab handling activity.
 */
public class BarManager extends TabActivity {
	
	public static final String START_TAB = "startTab";
	private TabHost tabHost;
	Bundle extras;
	public static final int TAB_RECIPES = 0;
	public static final int TAB_INGREDIENTS = 1;
	public static final int TAB_SETS = 2;

	/**
	 * Must run after setContentView, because it looks up the TabHost in the inflated layout;
	 * setup() is required before tabs are added to a host found this way.
	 */
	private void setupTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}

	/**
	 * The tag names the tab spec, the intent's activity becomes the tab content, and res is the
	 * drawable shown as its indicator; depends on setupTabHost having set tabHost.
	 */
	private void setupTab(final View view, final String tag, Intent intent, int res) {
		View tabview = createTabView(tabHost.getContext(), res);
		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		tabHost.addTab(setContent);
	}

	/**
	 * Inflates tabs_bg with no parent and puts the given drawable into its tabsImage view, giving
	 * an icon-only indicator.
	 */
	private static View createTabView(Context context, int res) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabsImage);
		iv.setImageResource(res);
		return view;
	}

	/**
	 * Copies the launching intent's extras, if there were any, so every tab activity gets the same
	 * arguments; extras must already be read, or nothing is copied.
	 */
	private Intent getTabIntent(Class<?> clazz) {
		Intent intent = new Intent().setClass(this, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// read SharedPreferences
		PreferenceUtil settings = new PreferenceUtil(getApplicationContext());

		// Tutorial suppressed?
		if (settings.getShowTutorial()) {
			Intent startTutorial = new Intent(this, Tutorial.class);
			startActivity(startTutorial);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setupTabHost();

		TabWidget widget = tabHost.getTabWidget();
		widget.setDividerDrawable(R.drawable.tab_divider);

		extras = getIntent().getExtras();
		// Defaults to the first tab, and getInt also returns 0 when extras exist without
		// START_TAB, so recipes is shown; a START_TAB of 2 opens sets.
		int startTab = 0;
		if (extras != null)
			startTab = extras.getInt(START_TAB);

		Intent intent = getTabIntent(RecipeActivity.class);
		setupTab(new TextView(this), "recipes", intent, R.drawable.tab_cocktail);
		intent = getTabIntent(IngredientActivity.class);
		setupTab(new TextView(this), "ingredients", intent, R.drawable.tab_ingredient);
		intent = getTabIntent(SetsActivity.class);
		setupTab(new TextView(this), "sets", intent, R.drawable.tab_set);

		tabHost.setCurrentTab(startTab);
		
		AdmobUtil admob = new AdmobUtil(this);
		admob.init();
		
		//set padding
		admob.setPadding(findViewById(android.R.id.tabcontent));
		
	}
	

}
