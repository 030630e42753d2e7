/*
 * Activity that only inflates the set_main layout and implements the action bar tab callbacks with
 * empty bodies. Its startManagingCursor override passes cursors to the framework only below API
 * 11, so fragments it hosts that call getActivity().startManagingCursor get managed cursors only
 * on those versions.
 */
package baem.barmanager.view.sets;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.SortUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SetsActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener {
	public static final String[] SET_COLS = {"_id", "title" };

	public static final String[] ANZEIGE_SPALTEN = {"title" };

	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	private ModelFactory modelFactory;
	private Cursor setsCursor;
	private SortUtil sort;
	private String searchQuery;

	public SetsActivity() {
		super();

		// Title ascending is the initial order.
		sort = new SortUtil("title", " ASC");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_main); 
	}

	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

    @Override
    public void startManagingCursor(Cursor c) {
        // At API 11 and above this does nothing, so the caller must close the cursor.
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(c);
        }
       
    }
}
