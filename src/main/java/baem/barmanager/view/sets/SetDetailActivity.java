/*
 * Hosts a SetDetailFragment in the list container and gives the action bar an up button that
 * finishes the activity.
 */
package baem.barmanager.view.sets;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import baem.barmanager.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class SetDetailActivity extends SherlockFragmentActivity {
	private static final String TAG = SetDetailActivity.class.getSimpleName();
	public static final String SET_ID = "set_id";
	public static final String SET_TITLE = "set_title";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);

		
		// Create new fragment and transaction
	    Fragment newFragment = new SetDetailFragment();
	    // replace leaves this fragment as the only one in list_fragment_container, so a recreated
	    // activity does not stack copies.
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

	    // Replace whatever is in the fragment_container view with this fragment
	    transaction.replace(R.id.list_fragment_container, newFragment);

	    // Commit the transaction
	    transaction.commit();
		
		
		ActionBar bar = getSupportActionBar();
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Up only closes this activity, which returns to whatever started it.
			case android.R.id.home:
		        finish();
		        return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The hosted fragment calls startManagingCursor on this activity. From Honeycomb on the call
	 * does nothing, and the fragment closes its own cursors when it swaps them and in onDestroy.
	 */
	@SuppressWarnings("deprecation")
	public void startManagingCursor (Cursor c){
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			super.startManagingCursor(c);
	}
	
	
}
