/*
 * Activity hosting the set_recipe_detail layout: when the intent carries "set_id", the action bar
 * shows "set_title" with an up arrow, and tapping home finishes the activity. Cursor management is
 * passed to the framework only below API 11.
 */
package baem.barmanager.view.sets;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import baem.barmanager.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class SetRecipeDetailActivity extends SherlockFragmentActivity {

	public SetRecipeDetailActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_recipe_detail);
		
		final Bundle extras = getIntent().getExtras();
		// Without "set_id" the action bar keeps its default title and shows no up arrow.
		if (extras != null && extras.containsKey("set_id")) {
			final ActionBar bar = getSupportActionBar();

			bar.setTitle(extras.getString("set_title"));
			bar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ad_tab_unselected_holo));
			bar.setDisplayUseLogoEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();
				result = true;
				break;

			default :
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

    @Override
    public void startManagingCursor(Cursor c) {
        // From API 11 on the cursor is not managed, so whoever opens it must close it.
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(c);
        }
       
    }
	
}
