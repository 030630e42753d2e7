package baem.barmanager.view.recipes;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import baem.barmanager.R;
import baem.barmanager.util.AdmobUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The Activity for displaying
 * details of a single recipe.
 *
 */
public class RecipeDetailActivity extends SherlockFragmentActivity {

	/** Used for passing the recipe id via Intent. */
	public static final String RECIPE_ID = "recipe_id";
	
	/** The DetailFragment. */
	RecipeDetailFragment recipeFragment;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_fragment);
		
		// new recipe detail fragment
		recipeFragment = new RecipeDetailFragment();
		FragmentTransaction transaction = 
			getSupportFragmentManager().beginTransaction();

		// replace clears whatever the container already holds, including a fragment restored after
		// recreation.
		transaction.replace(R.id.list_fragment_container, recipeFragment);
		// commit changes
		transaction.commit();
		
		// setup action bar
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true); // showhome on
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// This must run after setContentView, because the padding targets a view in that layout.
		initAdMob();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
	    // Up just finishes this Activity, returning to the one that started it.
	    case android.R.id.home:
	    	finish();
	    	handled = true;
	        break;
	    default:
	    	handled = super.onOptionsItemSelected(item);
	    }

	    return handled;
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
	
	/**
	 * Initialize AdMob and pad the fragment container.
	 */
	private void initAdMob() {
		AdmobUtil admob = new AdmobUtil(this);
		admob.init();
		admob.setPadding( findViewById(R.id.fragment_container) );
	}
}
