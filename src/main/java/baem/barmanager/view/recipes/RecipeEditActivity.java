/*
 * Lets the user create a recipe or edit a stored one. One activity switches between two layouts:
 * the main form, with title, category and glass spinners and an ingredient table, and a form for
 * title and description. Form state that must survive a layout switch is kept in fields.
 * Ingredient edits are recorded in maps keyed by ingredient id rather than read back from the
 * rows. Ingredients picked in a separate selection activity come back through onActivityResult and
 * get a new row. Saving writes the recipe, then deletes removed ingredients, updates stored ones,
 * adds new ones and finishes.
 */
package baem.barmanager.view.recipes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.exceptions.UpdateRowException;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Recipe;
import baem.barmanager.model.bo.interfaces.IUnits;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.model.impl.ValueObject;
import baem.barmanager.util.PreferenceUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Diese Activity wird sowohl für neue als auch für bereits
 * existente Rezepte verwendet.
 */
public class RecipeEditActivity extends SherlockActivity {
	
	/**
	 * Intent extra with the id of the recipe to edit; when it is absent, a new recipe is created.
	 * The same key passes the id on to IngredientSelectActivity.
	 */
	public static final String RECIPE_ID = "recipe_id";
	/**
	 * Keys of the extras read from the ingredient selection result; a row is added only when both
	 * are present.
	 */
	public static final String NEW_INGREDIENT_ID = "new_ingredient_id";
	public static final String NEW_INGREDIENT_TITLE = "new_ingredient_title";
	
	private static final String TAG = RecipeEditActivity.class.getSimpleName();
	
	private BarManagerDatabase barDb;
	private ModelFactory modelFactory;
	private CursorFactory cursorFactory;
	private Cursor categoriesCursor;
	private Cursor glassesCursor;
	/**
	 * Opened only for a stored recipe and closed again after each form fill, so they are valid
	 * only while a screen is being built.
	 */
	private Cursor recipeCursor;
	private Cursor ingredientsCursor;
	private Cursor unitsCursor;
	
	/**
	 * Starts from whether RECIPE_ID was passed, but createCursorRecipe turns it true when the
	 * recipe row cannot be found. recipeId stays 0 for a new recipe.
	 */
	private boolean isNewRecipe;
	private long recipeId;
	
	private TextView titleView;
	/**
	 * title and description cache the text across layout switches, because setContentView replaces
	 * the views that held it. description stays null until the description screen has been left
	 * once.
	 */
	private CharSequence title;
	private CharSequence description;
	private TextView descView;
	private Spinner categoryView;
	private Spinner glassesView;
	private TableLayout ingredientsContainer;
	
	/**
	 * Ingredients picked in this session and not yet stored, mapping id to title; saveRecipe adds
	 * them.
	 */
	private Map<Long, String> newIngredients;
	/**
	 * Ingredients stored with the recipe, mapping id to title; saveRecipe updates them.
	 * onActivityResult never puts an id into both maps.
	 */
	private Map<Long, String> existingIngredients;
	/**
	 * Stored ingredients whose row was removed; saveRecipe deletes them from the recipe.
	 */
	private List<Long> deleteIngredientsList;
	/**
	 * Amount and unit id per ingredient id, written by the row listeners and read on save.
	 * RemoveIngredientListener drops both entries.
	 */
	private Map<Long, Float> ingredientAmounts;
	private Map<Long, Long> ingredientUnits;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_edit);
        
        // One database handle feeds both factories; onDestroy closes it.
        this.barDb = new BarManagerDatabase(this);
		this.cursorFactory = new CursorFactory(barDb);
		this.modelFactory = new ModelFactory(barDb);
		this.newIngredients = new HashMap<Long, String>();
		this.existingIngredients = new HashMap<Long, String>();
		this.ingredientAmounts = new HashMap<Long, Float>();
		this.ingredientUnits = new HashMap<Long, Long>();
		this.deleteIngredientsList = new ArrayList<Long>();
		
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(RECIPE_ID)) {
			this.recipeId = extras.getLong(RECIPE_ID);
			this.isNewRecipe = false;
		}
		else {
			this.isNewRecipe = true;
		}
		
		ingredientsContainer = (TableLayout) findViewById(R.id.recipe_edit_ingredients_table);
		
		// The list cursors are opened before showDetail, which binds them to spinners.
		unitsCursor = cursorFactory.createAllUnitsCursor();		
		categoriesCursor = cursorFactory.createAllCategoriesCursor();
		startManagingCursor(categoriesCursor);
		glassesCursor = cursorFactory.createAllGlassesCursor();
		
		// Home as up is handled in onOptionsItemSelected.
		ActionBar bar = getSupportActionBar();
		bar.setIcon(android.R.drawable.ic_menu_edit);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		
		showDetail();
    }
    
    @Override
    public void startManagingCursor(Cursor c) {
        // From API 11 on, cursors are never handed to the framework. Cursors opened here are then
        // closed explicitly instead: recipe and ingredients after loading, the spinners' cursors
        // in onDestroy.
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(c);
        }
    }
    
    @Override
    public void onBackPressed() {
		// Leaving with the back key asks first. Yes finishes without saving; No only closes the
		// dialog and keeps the edits.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(R.string.recipe_edite_close_dialog_title);
		dialog.setMessage(R.string.recipe_edite_close_dialog_msg);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RecipeEditActivity.this.finish();				
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
							
			}
		});
		dialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The request code is not checked, so any result that was not cancelled is read as an
    	// ingredient choice. A result without both extras is only logged.
    	if (resultCode != RESULT_CANCELED) {
    		Bundle b=data.getExtras();
    		if (b != null && b.containsKey(NEW_INGREDIENT_ID) && b.containsKey(RecipeEditActivity.NEW_INGREDIENT_TITLE)) {
        		long newIngredientId=b.getLong(NEW_INGREDIENT_ID);
        		String newIngredientTitle=b.getString(RecipeEditActivity.NEW_INGREDIENT_TITLE);
        		// put returns the previous title, so choosing the same new ingredient twice only
        		// replaces its title. An ingredient that already belongs to the recipe is not added
        		// again and gets no second row. A stored one removed before is kept instead of
        		// deleted, so it is updated on save and shown like the other stored ones.
        		String oldResult;
        		if (existingIngredients.containsKey(newIngredientId)) {
        			oldResult = existingIngredients.get(newIngredientId);
        		}
        		else if (deleteIngredientsList.remove(newIngredientId)) {
        			oldResult = existingIngredients.put(newIngredientId, newIngredientTitle);
        		}
        		else {
        			oldResult = newIngredients.put(newIngredientId, newIngredientTitle);
        		}
        		// Only a first addition gets a row, including a stored ingredient taken back from
        		// the delete list, which starts again at amount 0. The map gets unit 1, while unit
        		// 0 is passed to the row so its spinner falls back to the default unit of the
        		// user's unit system.
        		if (oldResult == null) {
        			ingredientAmounts.put(newIngredientId, 0f);
        			ingredientUnits.put(newIngredientId, 1l);
        			addIngredientViewToTableLayout(newIngredientId, newIngredientTitle, 0f, 0l);
        		}
        	}
        	else {
        		Log.v(TAG, "no ingredient added");
        	}
        }
    }
    
    @Override
	public void onDestroy() {
		// unitsCursor backs the unit spinner of every ingredient row, and the categories and glasses
		// cursors back their spinners, so they stay open for the activity's whole life. They are
		// closed before the database.
		unitsCursor.close();
		categoriesCursor.close();
		glassesCursor.close();
		barDb.close();
		super.onDestroy();
	}
    
	/**
	 * Fills the main form once, from onCreate. For a stored recipe it opens the recipe and
	 * ingredient cursors, runs the loaders that read them and closes both. The taste button
	 * appears only for a stored recipe, and the taste dialog is given its id.
	 */
	private void showDetail() {
		
		//open the needed cursors and load customized data
		if (!isNewRecipe) {
			createCursorRecipe();
			createCursorIngredients();
		}
		loadTitle();
		loadCategories();
		loadGlasses();
		loadIngredientsTable();

		//Buttons
		Button btnEditDescription = (Button) findViewById(R.id.recipe_edit_description_button);
		btnEditDescription.setOnClickListener(new EditDescriptionListener());

		// Checked again because createCursorRecipe turns isNewRecipe true when the recipe row is
		// missing.
		if (!isNewRecipe) {
			//Close cursors...
			recipeCursor.close();
			ingredientsCursor.close();

			//... and open taste button
			Button btnEditTaste = (Button) findViewById(R.id.recipe_edit_taste_button);
			btnEditTaste.setVisibility(View.VISIBLE);
			btnEditTaste.setOnClickListener(new EditTasteListener());
		}
	}

	private void createCursorRecipe() {
	    recipeCursor = cursorFactory.createRecipeByIdCursor(recipeId);
    	// On success the cursor stands on the recipe row that loadTitle, loadCategories,
    	// loadGlasses and the description view read directly. It must be created before those
    	// calls and closed only after them.
    	// Without a row, the form is filled as for a new recipe, and saveRecipe stores a new one.
    	if (!recipeCursor.moveToFirst()) {
    		Log.v(TAG, "Rezept nicht gefunden. ID: " + recipeId);
    		isNewRecipe = true;
    	}
    	else {
    		startManagingCursor(recipeCursor);
    	};
	}

	/**
	 * Yields the recipe's ingredient rows, from which loadIngredientsTable reads ingredientId,
	 * amount, unit, unitId and title.
	 */
	private void createCursorIngredients() {
	    ingredientsCursor = cursorFactory.createIngredientsByRecipeCursor(recipeId);
	    startManagingCursor(ingredientsCursor);
	}
    
	/**
	 * For a new recipe the title field keeps its layout content; otherwise it is filled from the
	 * current recipe row.
	 */
	private void loadTitle() {
		//set title
        titleView = (TextView) findViewById(R.id.recipe_edit_title);
        if (!isNewRecipe) {
        	titleView.setText(recipeCursor.getString(recipeCursor.getColumnIndexOrThrow("title")));
        }
	}
	
	  /**
	   * Binds all categories to the spinner. The adapter uses the _id column as item id, so
	   * getSelectedItemId yields the row's _id, which saveRecipe stores as the category.
	   */
	  private void loadCategories() {
			String[] ANZEIGE_SPALTEN = {"title", "_id"};
	        categoryView = (Spinner) findViewById(R.id.recipe_edit_category);	        
	        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_spinner_item,categoriesCursor,ANZEIGE_SPALTEN,new int[] {android.R.id.text1,android.R.id.text2});
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categoryView.setAdapter(spinnerAdapter);
		
			if (!isNewRecipe) {
				int recipeCategoryId = recipeCursor.getInt(recipeCursor.getColumnIndexOrThrow("category"));
				// Linear search for the item whose _id equals the recipe's category. The loop does
				// not stop at a match, so the last match is selected; with no match the spinner
				// keeps its initial selection.
				for(int i=0; i<categoryView.getCount(); i++) {
					Cursor value = (Cursor) categoryView.getItemAtPosition(i);
					int categoryId = value.getInt(value.getColumnIndex("_id"));
					if(recipeCategoryId == categoryId) {
						categoryView.setSelection(i);
					}
				}
			}
	    }
	  
	 /**
	  * Same pattern as loadCategories, applied to the glass spinner and the recipe's glass column.
	  */
	 private void loadGlasses() {
			String[] ANZEIGE_SPALTEN = {"title", "_id"};
	         glassesView = (Spinner) findViewById(R.id.recipe_edit_glass);
	         
	         SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_spinner_item, glassesCursor, ANZEIGE_SPALTEN,new int[] {android.R.id.text1,android.R.id.text2});
	 		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 		glassesView.setAdapter(spinnerAdapter);
				
			if (!isNewRecipe) {
				int recipeGlassId = recipeCursor.getInt(recipeCursor.getColumnIndexOrThrow("glass"));
				for(int i=0; i<glassesView.getCount(); i++) {
					Cursor value = (Cursor) glassesView.getItemAtPosition(i);
					int glassId = value.getInt(value.getColumnIndex("_id"));
					if(recipeGlassId == glassId) {
						glassesView.setSelection(i);
					}
				}
			}
	    }
	 
	 /**
	  * Builds one row per stored ingredient and seeds existingIngredients, amounts and units from
	  * the cursor, so edits start from the stored values. The add button is wired for new and
	  * stored recipes alike.
	  */
	 private void loadIngredientsTable() {
		 if (!isNewRecipe) {
			//Alle Zutaten die ein Rezept braucht zur Anzeige bringen
			 if (ingredientsCursor.moveToFirst()) {
				 do {
					long ingredientId=ingredientsCursor.getLong(ingredientsCursor.getColumnIndexOrThrow("ingredientId"));
					float amount=ingredientsCursor.getFloat(ingredientsCursor.getColumnIndexOrThrow("amount"));
					String unitTitle=ingredientsCursor.getString(ingredientsCursor.getColumnIndexOrThrow("unit"));
					long unitId=ingredientsCursor.getLong(ingredientsCursor.getColumnIndexOrThrow("unitId"));
					String title = ingredientsCursor.getString(ingredientsCursor.getColumnIndexOrThrow("title"));

					existingIngredients.put(ingredientId, title);
					ingredientAmounts.put(ingredientId, amount);
					ingredientUnits.put(ingredientId, unitId);

					addIngredientViewToTableLayout(ingredientId, title, amount, unitId);
				} while(ingredientsCursor.moveToNext());
			 }
		}
		Button btnAddIngredient = (Button) findViewById(R.id.recipe_edit_add_ingredient_button);
		btnAddIngredient.setOnClickListener(new AddIngredientListener());
	 }

	/**
	 * Builds one table row: amount field, unit spinner, ingredient title and delete button, in
	 * that order. Each listener is bound to ingredientId, so edits in the row go straight into
	 * ingredientAmounts and ingredientUnits.
	 */
	private void addIngredientViewToTableLayout(long ingredientId, final String title, float amount, long unitId) {
		TableRow rowTmp=new TableRow(this);
		TextView txtIngredient = new TextView(this);
		EditText editAmount = new EditText(this);
		editAmount.setWidth(80);
		editAmount.setSingleLine(true);
		// The watcher is attached before setText below, so the initial text is also parsed into
		// ingredientAmounts.
		editAmount.addTextChangedListener(new EditAmountChangedListener(ingredientId));
		Spinner spinUnit = new Spinner(this);
		spinUnit.setPromptId(R.string.selectunit);
		spinUnit.setOnItemSelectedListener(new SpinUnitItemSelectListener(ingredientId));
		SimpleCursorAdapter spinUnitAdapter=new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, unitsCursor, new String[]{"title"}, new int[]{android.R.id.text1});
		spinUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinUnit.setAdapter(spinUnitAdapter);
		// A zero amount shows as "0" rather than "0.0"; other amounts use String.valueOf, so 1.5f
		// shows as "1.5".
		if (amount == 0) {
			editAmount.setText("0");
		}
		else {
			editAmount.setText(String.valueOf(amount));
		}
		rowTmp.addView(editAmount);
		// Unit 0 means no unit yet. The default position follows the user's unit system, and the
		// US position is chosen when PreferenceUtil returns the short oz wording.
		if (unitId == 0) {
			if (PreferenceUtil.getUnitByDefaultUnitSystem(this).equals(ValueObject.WORDING_SHORT_OZ)) {
				spinUnit.setSelection(IUnits.DEFAULT_UNIT_POSITION_US);
			}
			else {
				spinUnit.setSelection(IUnits.DEFAULT_UNIT_POSITION_METRIC);
			}
		}
		else {
			// Unit ids map to spinner positions as id minus one, the inverse of
			// SpinUnitItemSelectListener; unit 3 selects position 2.
			int indexOfUnit = (int) (unitId - 1);
			spinUnit.setSelection(indexOfUnit);
		}
		rowTmp.addView(spinUnit);
		txtIngredient.setPadding(6, 0, 0, 0);
		txtIngredient.setText(title);
		rowTmp.addView(txtIngredient);
    	
    	ImageButton btnRemoveIngredient = new ImageButton(this);
    	//set transparent background
    	btnRemoveIngredient.setBackgroundDrawable(null);
    	btnRemoveIngredient.setImageResource(android.R.drawable.ic_delete);
    	btnRemoveIngredient.setOnClickListener(new RemoveIngredientListener(ingredientId));
		rowTmp.addView(btnRemoveIngredient);
		ingredientsContainer.addView(rowTmp);
	}
    
    /**
     * Removes only the view; RemoveIngredientListener updates the maps before calling this.
     */
    private void removeIngredientViewFromTableLayout(View viewToRemove) {
		ingredientsContainer.removeView(viewToRemove);
	}
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.recipe_edit_opt, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Home and cancel both leave without saving and without the confirmation dialog that the back
     * key shows.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    		case android.R.id.home:
    			finish();
    			break;
    		case R.id.recipe_edit_opt_save:
    			saveRecipe();
    			break;
    		case R.id.recipe_edit_opt_cancel:
    			finish();
    			break;
    	}
    	return super.onOptionsItemSelected(item);
    }  
    
    /**
     * Checks the title, then writes the recipe's fields and ingredient changes and finishes.
     * Without a usable title it only shows a toast and stays on the form.
     */
    private void saveRecipe() {
    	//make sure a title is given
    	if(titleView.getText() == null || !StringUtils.isNotBlank(titleView.getText().toString())) {
    		Toast.makeText(this, getString(R.string.form_no_title), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		//load existing or create new Recipe
    		Recipe recipe = modelFactory.existingRecipeById(recipeId);
    		if(recipe == null) {
    			recipe = modelFactory.newRecipe(titleView.getText().toString());
    		}
    		else {
    			recipe.setTitle(titleView.getText().toString());
    		}
    		// descView is set only once the description screen has been opened; otherwise the
    		// description is left as loaded. categoryView and glassesView still refer to the last
    		// main-form spinners while the description layout is shown, so their selections are
    		// still read.
    		if(descView != null)
    			recipe.setDescription(descView.getText().toString());
    		if(categoryView != null)
    			recipe.setCategory(categoryView.getSelectedItemId());
    		if(glassesView != null)
    			recipe.setGlass(glassesView.getSelectedItemId());
    		
    		//save everything
    		recipe.save();
    		for(Long deleteIngredientId : deleteIngredientsList) {
    			recipe.deleteIngredient(deleteIngredientId);
    		}
    		for(Long existingIngredientId : existingIngredients.keySet()) {
    			Float existingIngredientAmount = ingredientAmounts.get(existingIngredientId);
    			Long existingIngredientUnit = ingredientUnits.get(existingIngredientId);
    			try {
    				recipe.updateIngredient(existingIngredientId, existingIngredientAmount, existingIngredientUnit);
				} catch (UpdateRowException e) {
					Log.v(TAG, e.getMessage(), e);
				}
    		}
    		for(Long newIngredientId : newIngredients.keySet()) {
    			recipe.addIngredient(newIngredientId, ingredientAmounts.get(newIngredientId), ingredientUnits.get(newIngredientId));
    		}
    		//display success message via a toast
    		Toast.makeText(this, getString(R.string.recipe_saved), Toast.LENGTH_SHORT).show();
    		finish();
    	}
    }
    
    /**
     * Reachable only through the taste button, which is shown for stored recipes, so the dialog
     * gets a real recipe id.
     */
    private void showEditTasteDialog() {
		Dialog editTasteDialog = new TasteEditDialog(this,this.recipeId);
		editTasteDialog.show();
	}
    
    /**
     * Switches to the description layout and carries the title over. The description comes from
     * the cache once this screen has been left before; otherwise it comes from the recipe row,
     * which is reopened here and closed again.
     */
    private class EditDescriptionListener implements android.view.View.OnClickListener {
		
    	public void onClick(View v) {
			title = RecipeEditActivity.this.titleView.getText();
			
			setContentView(R.layout.recipe_edit_description);
			if (!isNewRecipe) {
				createCursorRecipe();
			}
			titleView = (TextView) findViewById(R.id.recipe_edit_title);
			titleView.setText(title);

			descView = (TextView) findViewById(R.id.recipe_edit_description);
			if(description != null) {
				descView.setText(description);
			}
			else if (!isNewRecipe) {
				descView.setText(recipeCursor.getString(recipeCursor.getColumnIndexOrThrow("description")));
			}
			
			Button btnEditIngredients = (Button) findViewById(R.id.recipe_edit_ingredients_button);
			btnEditIngredients.setOnClickListener(new EditIngredientsListener());

			if (!isNewRecipe) {
				recipeCursor.close();
			}
		}
    }
    
    /**
     * Listener für den Edit Ingredient Button; beim Drücken wird in die Edit Ansicht
     * gewechselt.
     *
     */
    private class EditIngredientsListener implements android.view.View.OnClickListener {
		
    /**
     * Rebuilds the main form from the fields instead of the database, so unsaved amounts, units,
     * removals and additions survive. Rows come in HashMap order, which need not match the earlier
     * order.
     */
    public void onClick(View v) {
			title = RecipeEditActivity.this.titleView.getText();
			if(descView != null)
				description = RecipeEditActivity.this.descView.getText();
			// The spinners are rebuilt below, so the picked category and glass are carried over.
			int categoryPosition = categoryView.getSelectedItemPosition();
			int glassPosition = glassesView.getSelectedItemPosition();
			
			setContentView(R.layout.recipe_edit);
			// The recipe cursor is reopened because loadCategories and loadGlasses read it to
			// preselect; the saved positions set just after override those choices.
			if (!RecipeEditActivity.this.isNewRecipe) {
				createCursorRecipe();
				createCursorIngredients();
			}
			
			loadCategories();
			loadGlasses();
			categoryView.setSelection(categoryPosition);
			glassesView.setSelection(glassPosition);
			
			titleView = (TextView) findViewById(R.id.recipe_edit_title);
			titleView.setText(title);
			
			ingredientsContainer = (TableLayout) findViewById(R.id.recipe_edit_ingredients_table);
			
			// deleteIngredientsList is checked as well, so a removed ingredient gets no row here.
			for(Long currentIngredientId : existingIngredients.keySet()) {
				if(!deleteIngredientsList.contains(currentIngredientId)) {
					addIngredientViewToTableLayout(currentIngredientId, existingIngredients.get(currentIngredientId), ingredientAmounts.get(currentIngredientId), ingredientUnits.get(currentIngredientId));
				}
			}
			for(Long currentIngredientId : newIngredients.keySet()) {
				if(!deleteIngredientsList.contains(currentIngredientId)) {
					addIngredientViewToTableLayout(currentIngredientId, newIngredients.get(currentIngredientId), ingredientAmounts.get(currentIngredientId), ingredientUnits.get(currentIngredientId));
				}
			}
			Button btnAddIngredient = (Button) findViewById(R.id.recipe_edit_add_ingredient_button);
			btnAddIngredient.setOnClickListener(new AddIngredientListener());

			Button btnEditDescription = (Button) findViewById(R.id.recipe_edit_description_button);
			btnEditDescription.setOnClickListener(new EditDescriptionListener());

			if (!isNewRecipe) {
				recipeCursor.close();
				ingredientsCursor.close();

				Button btnEditTaste = (Button) findViewById(R.id.recipe_edit_taste_button);
				btnEditTaste.setVisibility(View.VISIBLE);
				btnEditTaste.setOnClickListener(new EditTasteListener());
			}
		}
    }
    
    private class EditTasteListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			RecipeEditActivity.this.showEditTasteDialog();
		}
    }
    
    private class AddIngredientListener implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			Intent showIngredientSelectActivity=new Intent(RecipeEditActivity.this, IngredientSelectActivity.class);
			showIngredientSelectActivity.putExtra(RECIPE_ID, recipeId);
			// The selection activity gets the recipe id, and its result arrives in
			// onActivityResult.
			startActivityForResult(showIngredientSelectActivity, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}
    }
    
    private class RemoveIngredientListener implements android.view.View.OnClickListener {

    	private long ingredientId;
    	
		public RemoveIngredientListener(long ingredientId) {
			this.ingredientId = ingredientId;
		}
		
		@Override
		public void onClick(View v) {
			// A new ingredient is simply forgotten. A stored one moves from existingIngredients to
			// the delete list, so saveRecipe removes it from the recipe.
			if(newIngredients.remove(ingredientId) == null) {//ingredient was not in newIngredients-List
				existingIngredients.remove(ingredientId);
				deleteIngredientsList.add(ingredientId);
			}
			ingredientAmounts.remove(ingredientId);
			ingredientUnits.remove(ingredientId);
			
			// The button's parent is the row built in addIngredientViewToTableLayout.
			removeIngredientViewFromTableLayout((android.widget.TableRow) v.getParent());
		}
    }
    
    private class EditAmountChangedListener implements TextWatcher {

    	private long ingredientId;
    	
		public EditAmountChangedListener(long ingredientId) {
			this.ingredientId = ingredientId;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		/**
		 * Every change is parsed. Text that is not a float, such as an empty field or "1,5",
		 * leaves the last valid amount in place.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String inputAmount = s.toString();
			try {
				float amount = Float.parseFloat(inputAmount);
				ingredientAmounts.put(ingredientId, amount);
			} catch(NumberFormatException e ) {
				Log.v(TAG, "Could not add amount to ingredient " + ingredientId + " of recipe " + recipeId + " because the input is not valid!");
			}
		}
    }
    
    private class SpinUnitItemSelectListener implements AdapterView.OnItemSelectedListener{
		
    	private long ingredientId;
    	
		public SpinUnitItemSelectListener(long ingredientId) {
			this.ingredientId = ingredientId;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> spinner, View container, int position,	long id) {
			// Unit ids are stored as spinner position plus one, so position 0 stores unit 1.
			ingredientUnits.put(ingredientId,(long) (position+1));
		}
		
		@Override
	    public void onNothingSelected(AdapterView<?> arg0) {}
    }
}
