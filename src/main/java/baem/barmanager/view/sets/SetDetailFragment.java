/*
 * Shows the recipes of one set, filtered and sorted, and lets the user open, add, remove and
 * filter them. The set id and title come from the host activity's intent: initContent reads them
 * in onCreateView and again in each onResume, and every load goes through
 * createSelectedRecipesCursor, which swaps the single held cursor, followed by a new adapter. The
 * search query, bar filter, three taste values and sort order are shared fields that every reload
 * reads and that the menu handlers and dialogs change. Adding a recipe starts RecipeSelectActivity
 * with request code 0, and its answer comes back through onActivityResult.
 */
package baem.barmanager.view.sets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Set;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.BrowseUtil;
import baem.barmanager.util.PreferenceUtil;
import baem.barmanager.util.SortUtil;
import baem.barmanager.view.ActionBarActivity;
import baem.barmanager.view.recipes.RecipeCursorAdapter;
import baem.barmanager.view.recipes.RecipeDetailActivity;
import baem.barmanager.view.recipes.RecipeDetailFragment;
import baem.barmanager.view.recipes.RecipeEditActivity;
import baem.barmanager.view.recipes.TasteSearchDialog;
import baem.barmanager.view.recipes.TasteShowDialog;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import org.apache.commons.lang.BooleanUtils;

public class SetDetailFragment extends SherlockListFragment  {
	private static final String TAG = SetDetailActivity.class.getSimpleName();
	public static final String SET_ID = "set_id";
	public static final String SET_TITLE = "set_title";
	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	private ModelFactory modelFactory;
	private Set set;
	private Cursor recipesCursor;
	private String searchQuery;
	private SortUtil sort = new SortUtil("title", " ASC");
	/**
	 * Starts as true but is replaced in onCreateView by the stored preference, and the bar filter
	 * menu item flips it.
	 */
	private Boolean isBarfilter = true;
	/**
	 * Taste filter values set by TasteSearchDialog; they stay 0 until the user picks something
	 * there.
	 */
	private long basicTaste = 0l, alcoholicStrength = 0l, constistency = 0l;
	/**
	 * Holds -1 when the intent carries no set id. onStart checks for -1 to show the no-set text.
	 */
	private long setId;
	private String setTitle;
	
	private static final String[] ANZEIGE_SPALTEN = {
		"title", "rating"
		 };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("SetDetailFragment", "onCreateView");
		// Open DB and Factories
		barDb = new BarManagerDatabase(getActivity());
		cursorFactory = new CursorFactory(barDb);
		modelFactory = new ModelFactory(barDb);
		PreferenceUtil settings = new PreferenceUtil(getActivity());
		// The stored setting is converted through BooleanUtils.toBoolean.
		isBarfilter = BooleanUtils.toBoolean(settings.getBarfilter());
		
		initContent();
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.recipe_list, container, false);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Registers the list found under the activity's linearLayout, so the host layout must
		// contain both ids. onCreateContextMenu inflates the item menu only for that list.
		registerForContextMenu(getActivity().findViewById(R.id.linearLayout).findViewById(android.R.id.list));
		if (setId==-1l)
			((TextView) getListView().getEmptyView()).setText(R.string.no_sets_select);

	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Rereads the intent and reloads, so changes made elsewhere (recipe edits, or a set chosen
		// through updateFragment) show up when returning to this screen.
		initContent();
	}
	
	public void onDestroy() {
		// Only the latest cursor is held here; each load closes the one before.
		if (recipesCursor !=null)
			recipesCursor.close();
		barDb.close();
		super.onDestroy();
	}
	
	
	private void initContent(){

		Intent intent = getActivity().getIntent();
		// The query is set only on a search intent. Otherwise the previous value is kept and used
		// by later loads.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
		}
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null && extras.containsKey(SET_ID)) {
			setId = extras.getLong(SET_ID);
			// The Set object is kept for deleting recipes from the context menu.
			set = modelFactory.existingSetById(setId);
			setTitle =  extras.getString(SET_TITLE);
			getActivity().setTitle(setTitle);
			loadRecipes();
		} else {
			// Without an id nothing is loaded, and the list keeps whatever adapter it had.
			setId = -1;
			Log.v(TAG, "ID FEHLT");
		}
	}
	

	/**
	 * lade Rezepte
	 */
	private void loadRecipes() {
		createSelectedRecipesCursor();

		// A fresh adapter is built on each load around the new cursor; title goes to text1 and
		// rating to text2.
		RecipeCursorAdapter recipeAdapter = new RecipeCursorAdapter(getActivity(),
				R.layout.custom_list_item_2, recipesCursor, ANZEIGE_SPALTEN, new int[] {
						android.R.id.text1, android.R.id.text2 });

		setListAdapter(recipeAdapter);

	}

	/**
	 * lade nach Aktualisierung Rezepte
	 */
	public void reloadRecipeList() {
		loadRecipes();
	}

	/**
	 * erzeuge DB Cursor der Rezepte
	 */
	private void createSelectedRecipesCursor() {
		// The cursor of the previous load is released before it is replaced.
		if (recipesCursor != null) {
			// The activity must stop managing the old cursor before it is closed, so it does not
			// later act on a closed cursor.
			getActivity().stopManagingCursor(recipesCursor);
			recipesCursor.close();
		}
		// All current filter fields and the set id go into one query, so a change to any of them
		// only takes effect on the next load.
		recipesCursor = cursorFactory.createTastefilterThreeRecipesCursor(alcoholicStrength, basicTaste,
				constistency, sort, searchQuery, isBarfilter, setId);
		BrowseUtil.getInstance(recipesCursor);
		getActivity().startManagingCursor(recipesCursor);
	}

	/*
	 * versteckt den Hinzufuegen Button in der zwei-Pane-Version, ausser in SetRecipeDetailActivity und SetDetailActivity
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		// Classes are compared by exact name, so subclasses of the two activities do not match. In
		// the remaining hosts the activity is cast to ActionBarActivity to ask whether it runs on
		// a tablet.
		if (!getActivity().getClass().toString().equals(SetRecipeDetailActivity.class.toString())
				&& !getActivity().getClass().toString().equals(SetDetailActivity.class.toString())
				&& ((ActionBarActivity) getSherlockActivity()).isTablet()){
			menu.findItem(R.id.set_detail_opt_add).setVisible(false);
		}
	}

	
	/**
	 * ClickListener für Listen Items
	 * wenn detail_fragment da ist (= zwei-Pane-Version): starte SetRecipeDetailActivity,
	 * sonst ersetze im Fragment (in SetRecipeDetailActivity) bzw. starte RecipeDetailActivity
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// In the two-pane layout a SetDetailFragment is registered under the tag detail_fragment;
		// its presence selects the branch below.
		SetDetailFragment detailFrag = (SetDetailFragment) getFragmentManager().findFragmentByTag("detail_fragment");
		if (detailFrag==null){
			if (getActivity().getClass().toString().equals(SetRecipeDetailActivity.class.toString())) {			
				// When SetRecipeDetailActivity holds no recipe fragment, the click does nothing.
				RecipeDetailFragment recipeFrag = (RecipeDetailFragment) getFragmentManager().findFragmentById(R.id.set_recipe_details_frag);
				if (recipeFrag != null) {
					recipeFrag.updateFragment(id);
				}						
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RecipeDetailActivity.class);
				intent.putExtra("recipe_id", id);
				startActivity(intent);
			}
		} else { //Detail Fragment vorhanden

			Intent intent = new Intent();
			intent.setClass(getActivity(), SetRecipeDetailActivity.class);
			intent.putExtra("recipe_id", id);
			intent.putExtra(SET_ID, setId);
			intent.putExtra(SET_TITLE, setTitle);
			startActivity(intent);
			
		}		
	}
	
	/*
	 * speichere hinzugefügtes Rezept im Set ab
	 */
	private void addRecipeToSet(long recipeId){
		// Loads the set again by the current setId instead of using the set field.
		Set set = modelFactory.existingSetById(setId);
		set.addRecipe(recipeId);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.set_detail_opt, menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
		
		menu.setHeaderTitle(R.string.recipe_this);
		// The header is always set, but items are only added for the recipe list.
		if (v.getId()==android.R.id.list)
			getActivity().getMenuInflater().inflate(R.menu.set_detail_kxt, menu);
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	
	// Called when add recipe dialog has finished.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; the only request this fragment starts for a result is the
		// add dialog with code 0.
		if (resultCode != Activity.RESULT_CANCELED) {// irgendwas ausgewaehlt
		
			Bundle extras = data.getExtras();
			
			if (extras != null && extras.containsKey(RecipeSelectActivity.RECIPE_ID)) {
				
				long newRecipetId = extras.getLong(RecipeSelectActivity.RECIPE_ID);
				// Used only in the confirmation toast, which reads as the title followed by the
				// set_recipe_added text.
				String newRecipeTitle = extras.getString(RecipeSelectActivity.RECIPE_TITLE);
				addRecipeToSet(newRecipetId);	
				
				Toast.makeText(getActivity(), newRecipeTitle + " " + getString(R.string.set_recipe_added), Toast.LENGTH_SHORT).show();
				
				// Reload so the newly added recipe shows in the list.
				loadRecipes();
				
			} else {
				Log.v("onActivityResult", "no recipe added");
			}
		}
	}

	/**
	 * Kontexmenü
	 * 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the row id of the long-pressed list entry.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long recipeId = info.id;
		
		switch (item.getItemId()) {
			case R.id.recipe_kxt_show_taste:
				Dialog showTasteDialog = new TasteShowDialog(getActivity(), recipeId);
				showTasteDialog.show();
				break;
	
			case R.id.recipe_kxt_edit:
				Intent intent = new Intent();
				intent.setClass(getActivity(), RecipeEditActivity.class);
				intent.putExtra("recipe_id", recipeId);
				startActivity(intent);
				break;
				
			case R.id.set_detail_kxt_delete_from_set:
				// Uses the set loaded by initContent or updateFragment for the current setId.
				set.removeRecipe(recipeId);
				loadRecipes();
				break;
	
		}
	
		// The result of the superclass call is returned even when one of the cases above handled
		// the item.
		return super.onContextItemSelected(item);
	}
	

	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		String newTitle;
		
		switch (item.getItemId()) {
			case R.id.recipe_opt_bar_filter:
				// Each tap flips the filter and sets the item title to the new state, then
				// reloads.
				if (isBarfilter) {
					isBarfilter = false;
					newTitle = getString(R.string.barfilter_off);
					item.setTitle(newTitle);
				} else {
					isBarfilter = true;
					newTitle = getString(R.string.barfilter_on);
					item.setTitle(newTitle);
				}
				loadRecipes();
				break;
				
			case R.id.recipe_opt_taste_filter:
				TasteSearchDialog tasteSearchDialog = new TasteSearchDialog(getActivity());
				tasteSearchDialog.setDialogResult(new TasteSearchDialog.OnMyDialogResult(){
					public void finish(Bundle result){
						// Missing keys fall back to 0 for each of the three values.
						basicTaste = result.getInt("basicTaste", 0);
						alcoholicStrength = result.getInt("AlcoholStrength", 0);
						constistency = result.getInt("Consistency", 0);
						loadRecipes();
						}
				});
				tasteSearchDialog.show();
				break;
				
			case R.id.recipe_opt_sorting:
				// The dialog rows come from R.array.recipe_sort in array order.
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
						R.array.recipe_sort, android.R.layout.select_dialog_item);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.sort_by);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// For an ArrayAdapter the item id equals the position. The array order
						// must be title, barfilter, rating, views, last_view. Position 0 and any
						// position above 4 sort by title.
						Integer itemId = (int) adapter.getItemId(item);
		
						switch (itemId) {
						default:
							sort.setSortType("title");
							break;
		
						case 1:
							sort.setSortType("barfilter");
							break;
		
						case 2:
							sort.setSortType("rating");
							break;
		
						case 3:
							sort.setSortType("views");
							break;
		
						case 4:
							sort.setSortType("last_view");
							break;
						}
						loadRecipes();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.set_detail_opt_add:
				Intent showRecipeSelectActivity = new Intent();
				showRecipeSelectActivity.setClass(getActivity(), RecipeSelectActivity.class);
				// The set id must be sent, because RecipeSelectActivity reads it back from its
				// intent and returns it.
				showRecipeSelectActivity.putExtra(SetEditActivity.SET_ID, setId);
				startActivityForResult(showRecipeSelectActivity, 0); //RC ist 0
				break;
			case R.id.set_detail_opt_shoppinglist:
				Intent intentShoppingList = new Intent();
				intentShoppingList.setClass(getActivity(), ShoppingListActivity.class);
				intentShoppingList.putExtra(SetEditActivity.SET_ID, setId);
				startActivity(intentShoppingList);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * erzeuge Text fuer E-Mail-Versand
	 * 
	 * @return String
	 */
	private String getMailText() {
		// Builds the mail text from the activity title and every recipe row. For a recipe X with
		// one ingredient (2, cl, Rum) and description d, the part added is "X\n\n2 cl
		// Rum\n\nd\n\n--- \n\n". The loop leaves recipesCursor past its last row.
		String txt = getActivity().getTitle() + "\n\n";
		if (recipesCursor.moveToFirst()) {
			do {
				txt += recipesCursor.getString(recipesCursor.getColumnIndex("title")) + "\n\n";

				// One ingredients cursor is opened for each recipe row and handed to the activity.
				Cursor ingredientsCursor = cursorFactory.createIngredientsByRecipeCursor(recipesCursor
						.getLong(recipesCursor.getColumnIndex("_id")));
				getActivity().startManagingCursor(ingredientsCursor);
				if (ingredientsCursor.moveToFirst()) {
					do {
						txt += ingredientsCursor.getString(ingredientsCursor
								.getColumnIndexOrThrow("amount"))
								+ " "
								+ ingredientsCursor.getString(ingredientsCursor
										.getColumnIndexOrThrow("unit"))
								+ " "
								+ ingredientsCursor
										.getString(ingredientsCursor
												.getColumnIndexOrThrow("title"))
								+ "\n";
					} while (ingredientsCursor.moveToNext());
				}

				txt += "\n"
						+ recipesCursor.getString(recipesCursor.getColumnIndex("description"))
						+ "\n\n";

				txt += "--- \n\n";

			} while (recipesCursor.moveToNext());
		}
		return txt;
	}
	
	/*
	 * erlaubt das Aktualisieren mittels anderer Klassen
	 */
	public void updateFragment(long newSetId, String title){
		// The set goes into the activity intent too, since onResume rereads it via initContent.
		getActivity().getIntent().putExtra(SET_ID, newSetId).putExtra(SET_TITLE, title);
		// The fields are set directly and the list is reloaded, so the new set shows at once
		// without waiting for onResume.
		this.setId = newSetId;
		set = modelFactory.existingSetById(setId);
		setTitle = title;
		getActivity().setTitle(title);
		loadRecipes();

		
	}
}
