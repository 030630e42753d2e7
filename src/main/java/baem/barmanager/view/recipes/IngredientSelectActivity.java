package baem.barmanager.view.recipes;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.SortUtil;

/**
 * List all Ingredients, so we can select one.
 * The result is sent back to the calling Activity.
 */
public class IngredientSelectActivity extends ListActivity {

	/** Debug Tag. */
	private static final String TAG = IngredientSelectActivity.class.getSimpleName();
	
	/** The DbManager. */
	private BarManagerDatabase barDb;
	/** The CursorFactory. */
	private CursorFactory cursorFactory;
	/** The associated recipe id. */
	private long recipeId;
	
	/** Sort utility. */
	private SortUtil sort = new SortUtil("title", " ASC");
	
	private String[] newIngredientTitles;
	
	private long[] newIngredientIds;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ingredients_list);
		
		barDb = new BarManagerDatabase(this);
		cursorFactory = new CursorFactory(barDb);
		
		// get recipe id from intent
		Bundle extras = getIntent().getExtras();
		// recipeId stays 0 when the intent has no recipe id, and that 0 is still sent back with
		// the selection.
		if (extras != null && extras.containsKey(RecipeDetailActivity.RECIPE_ID)) {
			recipeId = extras.getLong(RecipeDetailActivity.RECIPE_ID);
		}

		listAllIngredients();
	}
	
	@Override
	public void onDestroy() {
		// The database is closed before the Activity is torn down. From API 11 the Activity does
		// not manage the cursor, so it gets no closing from the Activity and is closed here.
		((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		barDb.close();
		super.onDestroy();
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
	 * Get all Ingredients and list them in the ListView.
	 */
	private void listAllIngredients() {
		
		// get all 
		Cursor ingredientsCursor = cursorFactory.createAllIngredientsCursor(
				sort, null);
		// This only has an effect below API 11. See the override above.
		startManagingCursor(ingredientsCursor);
		
		// setup adapter
		SimpleCursorAdapter ingredientAdapter = 
				new SimpleCursorAdapter(this, 
						android.R.layout.simple_list_item_1, 
						ingredientsCursor, 
						new String[] { "title" }, 
						new int[] { android.R.id.text1, android.R.id.text2 });

		setListAdapter(ingredientAdapter);		
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// send data back to recipe
		Intent dataBackToRecipeEditActivity = new Intent();
		dataBackToRecipeEditActivity.putExtra(
				RecipeDetailActivity.RECIPE_ID, recipeId);
		// send back ingredient data
		dataBackToRecipeEditActivity.putExtra("new_ingredient_id", id);
		// This cast relies on simple_list_item_1 being a single TextView. The title sent back is
		// the text shown in the clicked row.
		dataBackToRecipeEditActivity.putExtra("new_ingredient_title", ((TextView)v).getText());
		// The caller gets the recipe id it passed in, plus the clicked row id and title.
		setResult(RESULT_OK, dataBackToRecipeEditActivity);
		finish();
	}
}
