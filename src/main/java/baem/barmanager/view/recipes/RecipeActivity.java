/*
 * Builds a three-tab action bar whose tabs all report back to this Activity as the listener.
 * Selecting a tab dispatches on its position: position 0 only logs, position 1 logs and calls
 * showIngredientsDialog, and position 2 starts SetsActivity. The Activity itself keeps no state
 * between these calls. As in the other recipe Activities, cursor management by the Activity
 * happens only below API 11.
 */
package baem.barmanager.view.recipes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import baem.barmanager.R;
import baem.barmanager.view.sets.SetsActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RecipeActivity extends SherlockFragmentActivity implements ActionBar.TabListener {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_fragment);
		
		// setup action bar for tabs
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		ActionBar.Tab tab = actionBar.newTab()
		        .setText(getString(R.string.tab_recipes))
		        .setTabListener(this);
		actionBar.addTab(tab);
		
		tab = actionBar.newTab()
		        .setText(getString(R.string.tab_ingredients))
		        .setTabListener(this);
		actionBar.addTab(tab);
		
		tab = actionBar.newTab()
		        .setText(getString(R.string.tab_sets))
		        .setTabListener(this);
		actionBar.addTab(tab);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
	}
	
    /**
     * Lets the Activity manage the Cursor only on older platforms.
     * @param c - The Cursor.
     */
	@Override
	public void startManagingCursor(Cursor c) {
		// only pre Honeycomb
		if (Build.VERSION.SDK_INT < 11)
			super.startManagingCursor(c);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Positions follow the order of the addTab calls in onCreate (recipes 0, ingredients 1,
		// sets 2), so reordering those calls changes which branch each tab runs.
		switch (tab.getPosition()) {
		case 0:
			Log.v("onTabSelected", "Cocktails");
			
			break;
		case 1:
			Log.v("onTabSelected", "Ingredients");
			
			showIngredientsDialog();
			break;
		case 2:
			Log.v("onTabSelected", "Sets");
			
			// switch to sets
			Intent setIntend = new Intent().setClass(this, SetsActivity.class);
			// This Activity is not finished here, so Back from SetsActivity returns to it.
			startActivity(setIntend);

			break;
		}
		
	}

	private void showIngredientsDialog() {
		
	}
	
	/**
	 * Tapping the already selected tab goes to onTabReselected, not onTabSelected, so it does
	 * nothing and does not relaunch SetsActivity.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
}
