package baem.barmanager.view;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import baem.barmanager.R;
import baem.barmanager.util.AdmobUtil;
import baem.barmanager.util.PreferenceUtil;
import baem.barmanager.view.ingredients.IngredientListFragment;
import baem.barmanager.view.recipes.RecipeDetailFragment;
import baem.barmanager.view.recipes.RecipeListFragment;
import baem.barmanager.view.sets.SetDetailFragment;
import baem.barmanager.view.sets.SetListFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

/**
 * Activity takes care of Actionbar at top and Admob at bottom of screen.
 */
public class ActionBarActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * TAB_* values must match the order the tabs are added in onCreate. The index is passed
	 * straight to setSelectedNavigationItem and compared with tab.getPosition().
	 */
	public static final String TAB_KEY = "tab_key";
	public static final int TAB_RECIPE = 0;
	public static final int TAB_INGREDIENT = 1;
	public static final int TAB_SET = 2;
	public static final String DEVICE_TYPE_PHONE = "device_phone";
	public static final String DEVICE_TYPE_TABLET = "device_tablet";
	
	public static final String LIST_FRAGMENT_TAG = "list_fragment";
	public static final String DETAIL_FRAGMENT_TAG = "detail_fragment";
	public static final String PACKAGE_NAME_PRO = "baem.barmanager.pro";
	
	private String deviceType;
	private PreferenceUtil settings;
	/**
	 * Set to true only for ACTION_MAIN launches. It gates the tutorial and the rate dialog, so
	 * search-result launches skip both.
	 */
	private Boolean isMain = false;
	
	private Fragment recipeListFragment;
	private Fragment recipeDetailFragment;
	private Fragment ingredientListFragment;
	private Fragment setListFragment;
	private Fragment setDetailFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_fragment);

		// Must run after setContentView. It probes the inflated layout for the detail container,
		// and findViewById finds nothing before a layout is set.
		setDeviceType();
		
		// Actionbar
		final ActionBar bar = getSupportActionBar();
		// remove old title and home logo
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowHomeEnabled(false);

		// add Tabs
		bar.addTab(bar.newTab().setText(getString(R.string.tab_recipes)).setTabListener(this));
		bar.addTab(bar.newTab().setText(getString(R.string.tab_ingredients)).setTabListener(this));
		bar.addTab(bar.newTab().setText(getString(R.string.tab_sets)).setTabListener(this));

		// Tabs navigation mode
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// check if there is an initial tab to select
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if ((extras != null) && extras.containsKey(TAB_KEY)) {
			// Only a saved index (recreation) selects a tab again below.
			bar.setSelectedNavigationItem(extras.getInt(TAB_KEY));
		}
		
		// is this the MAIN Activity?
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			isMain = true;
		}

		settings = new PreferenceUtil(getApplicationContext());

		// Tutorial suppressed?
		if (settings.getShowTutorial() && isMain) {
			Intent startTutorial = new Intent(this, Tutorial.class);
			startActivity(startTutorial);
		}

		// On recreation, e.g. rotation, restore the tab written by onSaveInstanceState. The
		// "index" key must match the one used there.
		if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("index");
			bar.setSelectedNavigationItem(index);
		} else if ((extras == null) || !extras.containsKey(TAB_KEY)) {
			bar.selectTab(bar.getTabAt(settings.getStartTab()));
		}

		// check if this call is from search action
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A search launch reuses this screen to show results. It shows a title, the search
			// icon and an up arrow, and the arrow arrives as android.R.id.home, which finishes the
			// activity.
			bar.setDisplayUseLogoEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(true);
			bar.setTitle(getString(R.string.search_result_for) + "  " + intent.getStringExtra(SearchManager.QUERY));
			bar.setIcon(android.R.drawable.ic_menu_search);
		}

		// initialize Admob
		initAdMob();

	}

	/**
	 * Shows Rate Dialog when back-button is hit on main screen.
	 */
	@Override
	public void onBackPressed() {
		
		// On the main screen only: if the dialog is due, show it instead of leaving. Otherwise
		// count one more exit and leave. The dialog's "no" finishes the activity itself; "yes"
		// opens the store without finishing.
		if (isMain) {
			if (settings.getDoRateDialog()) {
				showRatingDialog();
			} else {
				settings.incRateDialog();
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows a dialog where user can decide to rate the application now. If yes, Android Market is called. If no, the
	 * activity is finished.
	 */
	private void showRatingDialog() {
		// Show confirm dialog
		AlertDialog.Builder rateConfirmation = new AlertDialog.Builder(this);
		rateConfirmation.setIcon(android.R.drawable.ic_dialog_info);
		rateConfirmation.setTitle(R.string.dialog_rate_title);
		rateConfirmation.setMessage(R.string.dialog_rate_msg);
		rateConfirmation.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				PackageManager pm = getPackageManager();
				// Use the market: scheme only if some activity resolves it. Otherwise the https
				// store page for the same package is opened instead.
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				List<ResolveInfo> resolveInfo = pm.queryIntentActivities(rateIntent, PackageManager.MATCH_DEFAULT_ONLY);
				// The answer is stored before the store is launched, so it is kept regardless of
				// the launch.
				settings.setRateDialog("yes");
				//if Google Play protocol is supported
				if (resolveInfo.size() > 0) {
					startActivity(rateIntent);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName())));
				}
			}
		});
		rateConfirmation.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				settings.setRateDialog("no");
				finish();
			}
		});
		rateConfirmation.show();

	}
	
	/**
	 * Initializes AdMob on the correct position.
	 */
	private void initAdMob() {

		AdmobUtil admob = new AdmobUtil(this);
		admob.init();

		// set padding
		admob.setPadding(findViewById(R.id.fragment_container));

	}

	/* TabListener methods */

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing
	}
	
	/**
	 * Each tab reuses its fragments once created. Fixed tags mean LIST_FRAGMENT_TAG and
	 * DETAIL_FRAGMENT_TAG always name whichever fragments are showing.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		switch (tab.getPosition()) {
		case TAB_RECIPE:
			// Both recipe fragments are recreated if either is missing. A list created on a phone
			// layout has no matching detail fragment.
			if( isTablet() ){
				// on Tablet also use a details panel
				if (recipeListFragment == null || recipeDetailFragment == null) {
					// only create if needed
					recipeListFragment = Fragment.instantiate(this, RecipeListFragment.class.getName());
					recipeDetailFragment = Fragment.instantiate(this, RecipeDetailFragment.class.getName());
				}
				// List and Detail fragment
				ft.replace(R.id.list_fragment_container, recipeListFragment, LIST_FRAGMENT_TAG);
				ft.replace(R.id.detail_fragment_container, recipeDetailFragment, DETAIL_FRAGMENT_TAG);
			} else {
				// on Phone only list fragment
				if (recipeListFragment == null) {
					// only create if needed
					recipeListFragment = Fragment.instantiate(this, RecipeListFragment.class.getName());
				}
				ft.replace(R.id.list_fragment_container, recipeListFragment, LIST_FRAGMENT_TAG);
			}
			break;
		case TAB_INGREDIENT:
			// only create if needed
			if (ingredientListFragment == null) {
				ingredientListFragment = Fragment.instantiate(this, IngredientListFragment.class.getName());
			}
			ft.replace(R.id.list_fragment_container, ingredientListFragment, LIST_FRAGMENT_TAG);
			if( isTablet() ){
				// The ingredient tab has no detail fragment, so any recipe or set detail left in
				// the pane is removed.
				if( recipeDetailFragment != null) ft.remove(recipeDetailFragment);
				if( setDetailFragment != null) ft.remove(setDetailFragment);
			}
			break;
		case TAB_SET:
			if( isTablet() ){
				// on Tablet also use a details panel
				if (setListFragment == null) {
					// only create if needed
					setListFragment = Fragment.instantiate(this, SetListFragment.class.getName());
					setDetailFragment = Fragment.instantiate(this, SetDetailFragment.class.getName());
				}
				// List and Detail fragment
				ft.replace(R.id.list_fragment_container, setListFragment, LIST_FRAGMENT_TAG);
				ft.replace(R.id.detail_fragment_container, setDetailFragment, DETAIL_FRAGMENT_TAG);
			} else {
				// on Phone only list fragment
				if (setListFragment == null) {
					// only create if needed
					setListFragment = Fragment.instantiate(this, SetListFragment.class.getName());
				}
				ft.replace(R.id.list_fragment_container, setListFragment, LIST_FRAGMENT_TAG);
				
			}
			
			break;
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// finish activity when home icon on top-left is clicked
			finish();
			consumed = true;
			break;
		}

		// if not home icon clicked, let the super class decide what to do
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;

	}
	
	/**
	 * Sets Device Type based on layout file used (single fragement or double panel on tablet).
	 */
	private void setDeviceType() {
		if (findViewById(R.id.detail_fragment_container) == null) {
			deviceType = DEVICE_TYPE_PHONE;
		} else {
			deviceType = DEVICE_TYPE_TABLET;
		}
	}
	
	/**
	 * @return current device type
	 */
	public String getDeviceType(){
		return deviceType;
	}

	/**
	 * @return true if current device type is a tablet size device
	 */
	public Boolean isTablet() {
		// Comparing references works because setDeviceType only ever assigns one of the two
		// constants.
		return (deviceType == DEVICE_TYPE_TABLET) ? true : false;
	}
	
	/**
	 * This implements the new way (startManagingCursor is deprecated in H++) getting into the lifecycle of the app.
	 */
	@Override
	public void startManagingCursor(Cursor c) {
		// Only below API 11 is the cursor tied to the activity lifecycle; from 11 up this call
		// does nothing.
		if (Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(c);
		}
	}

	/**
	 * Handles onSaveInstanceState - we want to retain which tab was currently selected.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back under the same "index" key.
		int index = getSupportActionBar().getSelectedNavigationIndex();
		outState.putInt("index", index);
	}

}
