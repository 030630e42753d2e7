/*
 * Lists recipes as a picker and hands the tapped one back to the caller as an activity result.
 * onCreate opens the database, reads the sort type from the preferences and builds the list. A tap
 * packs the row id, the title shown in that row and the set id from the launching intent into the
 * result, then finishes. The database and the list cursor stay open until onDestroy closes both.
 */
package baem.barmanager.view.sets;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.PreferenceUtil;
import baem.barmanager.util.SortUtil;
import baem.barmanager.view.recipes.RecipeCursorAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

public class RecipeSelectActivity extends SherlockListActivity {
	public static final String RECIPE_ID = "recipe_id";
	
	public static final String RECIPE_TITLE = "recipe_title";
	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	private PreferenceUtil settings;
	private SortUtil sort;
	private static final String TAG = RecipeSelectActivity.class.getSimpleName();
	
	private static final String[] RECIPE_COLS = {"_id",
			"title", "rating",
			"alcohol_strength" };
	
	private static final String[] ANZEIGE_SPALTEN = {
			"title", "rating"
			 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_list);
		barDb = new BarManagerDatabase(this);
		cursorFactory = new CursorFactory(barDb);
		settings = new PreferenceUtil(this);
		String sortType = settings.getSortingType();
		// The sort column comes from the saved preference, while the direction is always
		// ascending.
		sort = new SortUtil(sortType, " ASC");
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setTitle(getString(R.string.set_recipe_add));
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_tab_unselected_holo));

		
		listAllRecipes();
	}
	
	/**
	 * Hands the cursor to the activity only below Honeycomb. From Honeycomb on it stays unmanaged,
	 * so the explicit close in onDestroy is what releases it.
	 */
	@SuppressWarnings("deprecation")
	public void startManagingCursor (Cursor c){
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			super.startManagingCursor(c);
	}
	
	public void onDestroy() {
		// Closes the recipe cursor and the database opened in onCreate.
		((RecipeCursorAdapter) getListAdapter()).getCursor().close();
		barDb.close();
		super.onDestroy();
	}
	
	private void listAllRecipes() {
		Cursor recipesCursor;
		
		recipesCursor = cursorFactory.createTastefilterThreeRecipesCursor(0l, 0l, 0l, sort,
				null, false, 0l);
		startManagingCursor(recipesCursor);
		// Title is bound to text1 and rating to text2; onListItemClick reads the title back out of
		// text1.
		RecipeCursorAdapter recipeAdapter = new RecipeCursorAdapter(this,
				R.layout.custom_list_item_2, recipesCursor, ANZEIGE_SPALTEN, new int[] {
						android.R.id.text1, android.R.id.text2 });
		setListAdapter(recipeAdapter);
	}
	
	/**
	 * ClickListener für Listen Items
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		

		Intent dataBackToSet = new Intent();
		
		// Add recipe id to intent.
		
		dataBackToSet.putExtra(RECIPE_ID, id);
		// The title is read from the tapped row's view, not from the cursor.
		dataBackToSet.putExtra(RECIPE_TITLE, ((TextView) v.findViewById(android.R.id.text1)).getText());
		// The set id is passed through from the launching intent, so the caller must send SET_ID.
		// SetDetailFragment sends it when it starts this picker.
		dataBackToSet.putExtra(SetEditActivity.SET_ID, getIntent().getExtras().getLong(SetEditActivity.SET_ID));

		setResult(RESULT_OK, dataBackToSet);
		
		finish();
	}		
}
