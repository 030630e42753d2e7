package baem.barmanager.view.recipes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * This class shows an activity for an extended recipe search by category,
 * rating and ingredients
 * 
 */
public class RecipeExtendedSearchActivity extends SherlockActivity {

	/**
	 * Intent extra keys under which callers pass a title, a category and ingredients.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_INGREDIENTS = "ingredients";
	
	private static final String TAG = RecipeExtendedSearchActivity.class.getSimpleName();

	/**
	 * This Spinner holds the rating selection
	 */
	private Spinner ratingView;
	/**
	 * This Spinner is for searching by category
	 */
	private Spinner categoryView;
	/**
	 * This TableLayout contains all ingredients for the search process
	 */
	private TableLayout ingredientsContainer;
	
	/**
	 * A cursor for all categories
	 */
	private Cursor categoriesCursor;
	
	private Cursor ingredientsCursor;
	
	/**
	 * a cursor and modelfactory
	 */
	private CursorFactory cursorFactory;
	private ModelFactory modelFactory;
	private BarManagerDatabase barDb;
	
	/**
	 * Collection for all existing ingredients
	 */
	private Map<Long, String> existingIngredients;

	/**
	 * Collection for newly added ingredients
	 */
	private Map<Long, String> newIngredients;

	public static final Integer REQUEST_CODE = 100;

	/**
	 * The database helper and both factories are created before loadCategories runs, because that
	 * method reads categories through cursorFactory.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.recipe_extended_search);
		
		// connect to database
		barDb = new BarManagerDatabase(this);
		cursorFactory = new CursorFactory(barDb);
		modelFactory = new ModelFactory(barDb);
		
		// this collection is used for all 'new' ingredients
		this.newIngredients = new HashMap<Long, String>();

		// ..and this collection is used for all 'existing' ingredients
		this.existingIngredients = new HashMap<Long, String>();
		
		// set ActionBar
		ActionBar bar = getSupportActionBar();
		bar.setIcon(android.R.drawable.ic_menu_search);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		// setContentView has run by this point, so the spinners and the ingredients table found by
		// id already exist.
		this.loadCategories();
		this.loadRating();
		this.ingredientsContainer = (TableLayout) findViewById(R.id.recipe_edit_ingredients_table);

		// register the click listener of the button "bestandteil hinzufügen"
		Button btnAddIngredient = (Button) findViewById(R.id.recipe_search_add_ingredient_button);
		btnAddIngredient.setOnClickListener(new AddIngredientListener());
	}
	
	/**
	 * From API 11 on the categories cursor is not managed, so it is closed here, before the
	 * database.
	 */
	@Override
	public void onDestroy() {
		this.categoriesCursor.close();
		this.barDb.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.recipe_extended_search_opt, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.recipe_extended_search_opt_search:
				this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * From API 11 on, cursors passed here are not handed to the activity's managed-cursor
	 * handling; only older platforms get the inherited behaviour.
	 */
	@Override
	public void startManagingCursor(Cursor c) {
		if(Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(c);
		}
    }

	/**
	 * Both "new_ingredient_id" and "new_ingredient_title" must be present, or nothing is added.
	 * Picking the same ingredient twice replaces its title in newIngredients but never adds a
	 * second row. An id already in existingIngredients gets no row either.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// don't do anything if the user has cancelled the 'select ingredient'
		// dialog:
		if (resultCode != RESULT_CANCELED) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.containsKey("new_ingredient_id")
					&& extras.containsKey("new_ingredient_title")) {
				long newIngredientId = extras.getLong("new_ingredient_id");
				String newIngredientTitle = extras.getString("new_ingredient_title");

				// put this new ingredient into the map
				String oldTitle = this.newIngredients.put(newIngredientId, newIngredientTitle);

				// only show it if it was neither added before nor an existing ingredient
				if (oldTitle == null && !this.existingIngredients.containsKey(newIngredientId)) {
					this.addIngredientViewToTableLayout(newIngredientId, newIngredientTitle, 0.0F, 0L);
				}
			} else {
				Log.v(TAG, "no ingredient added");
			}
		}
	}

	/**
	 * loading all categories into the category spinner
	 */
	private void loadCategories () {
		
		// get all Categories
		this.categoriesCursor = this.cursorFactory.createAllCategoriesCursor();
		this.startManagingCursor(this.categoriesCursor);
		String[] ANZEIGE_SPALTEN = new String[] {
                "title", "_id"
         };
		
		this.categoryView = (Spinner) this.findViewById(R.id.recipe_search_category);
		SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, this.categoriesCursor, ANZEIGE_SPALTEN,
				new int[] {android.R.id.text1, android.R.id.text2});
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.categoryView.setAdapter(spinnerAdapter);
	}
	
	/**
	 * ratingView is filled with the rating values in the order listed here.
	 */
	private void loadRating () {
		Integer[] ratingArray = new Integer[]{1,2,3,4,5};
		
		this.ratingView = (Spinner) this.findViewById(R.id.recipe_search_rating);
		ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, ratingArray);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.ratingView.setAdapter(spinnerAdapter);
	}
	
	private void loadIngredients () {
		//TODO: loading all ingredients into the ingredients spinner
	}

	/**
	 * Adds a table row with the ingredient title and a remove button
	 * 
	 * @param ingredientId
	 * @param title
	 * @param amount
	 * @param unitId
	 */
	private void addIngredientViewToTableLayout(long ingredientId, String title, float amount, long unitId) {

		TableRow rowTmp = new TableRow(this);
		TextView txtIngredient = new TextView(this);
		txtIngredient.setPadding(6, 0, 0, 0);
		txtIngredient.setText(title);
		rowTmp.addView(txtIngredient);

		// now add a delete-button
		ImageButton btnRemoveIngredient = new ImageButton(this);
		// Clearing the background leaves only the delete icon visible.
		btnRemoveIngredient.setBackgroundDrawable(null);
		btnRemoveIngredient.setImageResource(android.R.drawable.ic_delete);
		btnRemoveIngredient.setOnClickListener(new RemoveIngredientListener(ingredientId));
		rowTmp.addView(btnRemoveIngredient);
		
		// now let's add the row to the layout
		this.ingredientsContainer.addView(rowTmp);
	}

	/**
	 * Removes the given row from the ingredients table
	 * 
	 * @param viewToRemove
	 */
	private void removeIngredientViewFromTableLayout(View viewToRemove) {
		this.ingredientsContainer.removeView(viewToRemove);
	}

	/**
	 * Opens the ingredient selection
	 */
	private class AddIngredientListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// ok, let's create the IngredientSelectActivity and wait for a result (= the selected ingredient)
			Intent showIngredientSelectActivity = new Intent(RecipeExtendedSearchActivity.this,
					IngredientSelectActivity.class);
			RecipeExtendedSearchActivity.this.startActivityForResult(showIngredientSelectActivity, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}
	}

	/**
	 * Removes an ingredient from the collections and the table
	 */
	private class RemoveIngredientListener implements View.OnClickListener {

		private long ingredientId;

		public RemoveIngredientListener(long ingredientId) {
			super();
			this.ingredientId = ingredientId;
		}

		/**
		 * newIngredients is checked first. existingIngredients is touched only when the id was not
		 * a new one. The row is removed from the table in either case.
		 */
		@Override
		public void onClick(View v) {
			// first remove this ingredient from one of the (new or existing)
			// ingredient collections
			if (RecipeExtendedSearchActivity.this.newIngredients.remove(this.ingredientId) == null) {
				// this ingredient is not part of the new ingredients -> remove
				// it from the existing ingredients
				RecipeExtendedSearchActivity.this.existingIngredients.remove(this.ingredientId);
			}
			// then remove it from the GUI
			RecipeExtendedSearchActivity.this.removeIngredientViewFromTableLayout((TableRow) v.getParent());
		}
	}
}
