/*
 * Lists recipes from the database and lets the user narrow them by taste values, search query, bar
 * filter and sort order, act on a single recipe, or turn the whole current list into a set.
 * onCreateView opens the database, builds both factories and the sort from preferences, then picks
 * the mode: a launching intent whose "action" extra is the similar-taste value supplies the taste
 * values, otherwise initContent reads a search intent. Every refresh goes through loadRecipes,
 * which builds a new recipesCursor from the shared fields basicTaste, alcoholicStrength,
 * constistency, sort, searchQuery and isBarfilter. Menu and dialog handlers only change those
 * fields and then call loadRecipes. onPause saves the scroll position and onResume reloads and
 * restores it; onDestroy closes the cursor before the database.
 */
package baem.barmanager.view.recipes;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import baem.barmanager.view.Preferences;
import baem.barmanager.view.sets.SetsActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class shows a fragment which contains a listview of recipes
 * 
 */
public class RecipeListFragment extends SherlockListFragment {

	private static final String TAG = RecipeListFragment.class.getSimpleName();
	/**
	 * Columns are bound in order to the row views given in loadRecipes: "title" goes to text1 and
	 * "rating" to text2.
	 */
	private static final String[] ANZEIGE_SPALTEN = new String[] {
			"title",
			"rating" };
	/**
	 * The BarManagerDatabase object
	 */
	private BarManagerDatabase barDb;
	
	/**
	 * Both factories share barDb, so they are only usable between onCreateView and onDestroy.
	 */
	private CursorFactory cursorFactory;
	
	private ModelFactory modelFactory;
	/**
	 * Replaced by every loadRecipes call; createSetByFilter reads whichever cursor is current, so
	 * a new set gets exactly the recipes the list shows.
	 */
	private Cursor recipesCursor;

	/**
	 * Changed in place by the sort dialog and read on each reload, so the chosen order survives
	 * filter changes.
	 */
	private SortUtil sort;
	/**
	 * Seeded from preferences only in normal mode; in similar-taste mode it starts false and only
	 * the menu toggle changes it.
	 */
	private boolean isBarfilter;
	/**
	 * Read by onPrepareOptionsMenu to hide the taste filter item in similar-taste mode.
	 */
	private boolean isShowSimilarTaste;

	/**
	 * Show similar taste recipes
	 */
	private long basicTaste = 0;
	/**
	 * The three taste values stay 0 until intent extras or the taste dialog set them; they are
	 * always passed to the cursor factory, even in normal mode.
	 */
	private long alcoholicStrength = 0;
	private long constistency = 0;
	
	/**
	 * Handle preferences
	 */
	private PreferenceUtil settings;
	
	/**
	 * use for return to actual position in recipe list (e.g. if open a recipe and come back)
	 */
	private Integer listViewPosition = 0;

	// value of the "action" extra to show recipes with similar taste
	static public final String INTENT_ACTION_SIMILARTASTE = "showSimilarTaste";
	
	/**
	 * Set only when the hosting activity's intent is ACTION_SEARCH, otherwise it stays null; the
	 * SearchView listener also resets it to null.
	 */
	private String searchQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.barDb = new BarManagerDatabase(getActivity());
		this.cursorFactory = new CursorFactory(this.barDb);
		this.modelFactory = new ModelFactory(this.barDb);
		
		this.settings = new PreferenceUtil(getActivity());
		// Sorting by "title" starts ascending; every other sort type starts descending. The sort
		// dialog then sets the type through SortUtil, which sorts a newly chosen column descending
		// and flips the direction when the same column is chosen again.
		String sortType = this.settings.getSortingType();
		String sortOrder;
		if (sortType.equals("title")) {
			sortOrder = " ASC";
		}
		else {
			sortOrder = " DESC";
		}
		this.sort = new SortUtil(sortType, sortOrder);
		
		Bundle extras = getActivity().getIntent().getExtras();
		
		// StringUtils.equals is null-safe, so a missing "action" extra falls through to the normal
		// branch.
		if (extras != null && StringUtils.equals(extras.getString("action"), INTENT_ACTION_SIMILARTASTE)) {
			// Missing keys default to 0, the same value the fields start with.
			basicTaste = extras.getLong("basic_taste", 0);
			alcoholicStrength = extras.getLong("alcohol_strength", 0);
			constistency = extras.getLong("consistency", 0);
			
			// set ActionBar
			ActionBar bar = getSherlockActivity().getSupportActionBar();
			bar.setDisplayUseLogoEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(true);
			bar.setTitle(R.string.recipe_showsimilar);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			this.loadRecipes();	
			// Set after loading; the options menu is prepared later and reads this flag.
			isShowSimilarTaste = true;
		}
		else {
			// The toggle in onOptionsItemSelected only changes this field and never writes the
			// preference back.
			isBarfilter = BooleanUtils.toBoolean(this.settings.getBarfilter());
			initContent();
			isShowSimilarTaste = false;
		}
		
		setHasOptionsMenu(true);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.recipe_list, container, false);
	}

	@Override
	public void onStart() {
		// The list is found through the activity, so this needs the fragment's view to be attached
		// already, which is the case by onStart.
		this.registerForContextMenu(getActivity().findViewById(android.R.id.list));
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cursor is rebuilt, so recipes added, changed or deleted meanwhile show, and the
		// saved scroll position is restored.
		this.initContent();
		// On the first resume listViewPosition is 0, so the list starts at the top.
		getListView().setSelection(this.listViewPosition);
	}

	@Override
	public void onPause() {
		// remember last listview position
		this.listViewPosition = getListView().getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (this.recipesCursor != null) {
			this.recipesCursor.close();
		}
		this.barDb.close();
		super.onDestroy();
	}
	
	/**
	 * Inits the list content
	 */
	private void initContent () {
		Intent intent = getActivity().getIntent();
	    
		// Non-search intents leave searchQuery and the action bar unchanged, so a later call keeps
		// the earlier query.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	  
	    	  this.searchQuery = intent.getStringExtra(SearchManager.QUERY);
	    	  // set ActionBar
			  ActionBar bar = this.getSherlockActivity().getSupportActionBar();
			  bar.setDisplayUseLogoEnabled(true);
			  bar.setDisplayShowHomeEnabled(true);
			  bar.setDisplayHomeAsUpEnabled(true);
			  bar.setDisplayShowTitleEnabled(true);
			  bar.setTitle(this.getString(R.string.search_result_for)+"  "+this.searchQuery);
			  bar.setIcon(android.R.drawable.ic_menu_search);
	    }
		
		// liste anzeigen
		this.loadRecipes();
	}

	/**
	 * loads the recipes
	 */
	private void loadRecipes() {
		// hole alle Rezepte aus der DB
		this.createTastefilterRecipesCursor();
		// show list
		RecipeCursorAdapter recipeAdapter = new RecipeCursorAdapter(
				getActivity(),
				R.layout.custom_list_item_2, // custom layout
				this.recipesCursor, ANZEIGE_SPALTEN, new int[] {
						android.R.id.text1, android.R.id.text2 });

		// A new adapter is set on every load, so the list always shows the cursor just built.
		setListAdapter(recipeAdapter);
	}
	
	/**
	 * fill cursor for checked taste-filter
	 */
	private void createTastefilterRecipesCursor() {
		// hole alle Rezepte aus der DB
		this.recipesCursor = this.cursorFactory.createTastefilterThreeRecipesCursor(
				alcoholicStrength, basicTaste, constistency, this.sort, this.searchQuery, this.isBarfilter, 0L);

		BrowseUtil.getInstance(recipesCursor); // update Data
		this.getActivity().startManagingCursor(this.recipesCursor); // Cursor-Lifecycle managen
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// With no fragment under this tag the detail opens as its own activity; otherwise the
		// visible fragment is updated in place. id is the clicked row's _id.
		RecipeDetailFragment detailFrag = (RecipeDetailFragment) getFragmentManager()
				.findFragmentByTag("detail_fragment");

		if (detailFrag == null) {
			// there is no visible fragment!
			Intent intent = new Intent();
			intent.setClass(getActivity(), RecipeDetailActivity.class);
			intent.putExtra("recipe_id", id);
			startActivity(intent);
		} else {
			// there is a visible fragment, so update it:
			detailFrag.updateFragment(id);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle(R.string.recipe_this);

		// Only the recipe list gets the recipe actions; the header title is set for any view.
		if (v.getId() == android.R.id.list) {
			this.getActivity().getMenuInflater()
					.inflate(R.menu.recipe_kxt, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The id of the long-pressed row, which is the recipe's _id; the dialog listeners below
		// capture it, so it is final.
		final long recipeId = info.id;
		TasteShowDialog showTasteDialog;
		AlertDialog.Builder builder;
		AlertDialog alert;
		final Cursor setsCursor;
		Intent intent;
		AlertDialog.Builder deleteConfirmation;

		switch (item.getItemId()) {
		case R.id.recipe_kxt_show_taste:
			showTasteDialog = new TasteShowDialog(getActivity(), recipeId);
			showTasteDialog.show();
			break;
		case R.id.recipe_kxt_add_to_set:
			// create set cursor
			setsCursor = this.cursorFactory.createAllSetsCursor(SetsActivity.SET_COLS,
					null, null);
			// alert-dialog
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.setselectset);
			// The dialog labels rows by "title" and reports a position, so the cursor is moved to
			// that position before its _id is read.
			builder.setCursor(setsCursor, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					setsCursor.moveToPosition(item);
					Toast.makeText(
							getActivity().getApplicationContext(),
							getActivity().getApplicationContext().getText(
									R.string.recipe_to_set_notification),
							Toast.LENGTH_SHORT).show();
					addRecipeToSet(setsCursor.getLong(setsCursor.getColumnIndex("_id")), recipeId);
				}
			}, "title");
			alert = builder.create();
			// The sets cursor is only read by the dialog, so it is closed with it.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					setsCursor.close();
				}
			});
			alert.show();
			break;
		case R.id.recipe_kxt_edit:
			// show RecipeEditActivity with checked RecipeId
			intent = new Intent();
			intent.setClass(getActivity(), RecipeEditActivity.class);
			// extra
			intent.putExtra("recipe_id", recipeId);
			startActivity(intent);
			break;
		case R.id.recipe_kxt_delete:
			deleteConfirmation = new AlertDialog.Builder(getActivity());
			deleteConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
			deleteConfirmation.setTitle(R.string.recipe_delete);
			deleteConfirmation.setMessage(R.string.msg_really_delete_recipe);
			deleteConfirmation.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// delete returns a row count: 1 means success, 0 means nothing was
							// removed, and anything above 1 is only logged.
							int countOfDeletedRecipes = modelFactory
									.existingRecipeById(recipeId).delete();
							if (countOfDeletedRecipes == 1) {
								Toast.makeText(getActivity(),
										getString(R.string.recipe_deleted),
										Toast.LENGTH_SHORT).show();
							} else if (countOfDeletedRecipes < 1) {
								Toast.makeText(getActivity(),
										getString(R.string.recipe_not_deleted),
										Toast.LENGTH_SHORT).show();
							} else {
								Log.v(TAG, "more than one recipe deleted!");
							}
							// Reloads in every case so the list matches the database after the
							// delete attempt.
							loadRecipes();
						}

					});
			// A null listener makes "no" only dismiss the dialog.
			deleteConfirmation.setNegativeButton(R.string.no, null);
			deleteConfirmation.show();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Adds a recipe to a set
	 * 
	 * @param setId
	 * @param recipeId
	 */
	private void addRecipeToSet (long setId, long recipeId) {
			// The set is loaded by id and the recipe is added through it; the confirmation toast
			// has already been shown by then.
			Set set = this.modelFactory.existingSetById(setId);
			set.addRecipe(recipeId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.recipe_opt, menu);
		
		// Begin SearchViewCompat-Code
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.recipe_opt_search);
		
		// Creates a new SearchView
		View searchView = SearchViewCompat.newSearchView(getActivity());

		// SearchViewCompat returns null where no SearchView exists; the item then keeps no action
		// view, and selecting it reaches the recipe_opt_search case, which calls
		// onSearchRequested.
		if (searchView != null) {
		        SearchViewCompat.setOnQueryTextListener(searchView,
		                new SearchViewCompat.OnQueryTextListenerCompat() {
		                    @Override
		                    public boolean onQueryTextSubmit(String query) {
		                        // Empty queries start nothing but still return true, so the submit
		                        // counts as handled.
		                        if(!TextUtils.isEmpty(query)) {
		                            // Results open in a new ActionBarActivity started with
		                            // ACTION_SEARCH and the recipe tab, where this fragment's
		                            // initContent reads the query.
		                            searchQuery = null;
		                            Intent searchIntent = new Intent();
		                            searchIntent.setClass(getActivity(), ActionBarActivity.class);
		                            searchIntent.putExtra(SearchManager.QUERY, query);
		                            searchIntent.putExtra(ActionBarActivity.TAB_KEY, ActionBarActivity.TAB_RECIPE);
		                            searchIntent.setAction(Intent.ACTION_SEARCH);
		                            startActivity(searchIntent);
		                        }
		                        
		                        return true;
		                    }
		                });
		
		        item.setActionView(searchView);
		}
        // End SearchViewCompat-Code
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// dont need filter icon in similar taste
		menu.findItem(R.id.recipe_opt_taste_filter).setVisible(!isShowSimilarTaste);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		ArrayAdapter<CharSequence> adapter;
		switch (item.getItemId()) {
		case R.id.recipe_opt_preferences:
			Intent prefIntent = new Intent();
			prefIntent.setClass(getActivity(), Preferences.class);
			startActivity(prefIntent);
			break;
		case R.id.recipe_opt_add:
			Intent intent = new Intent();
			intent.setClass(getActivity(), RecipeEditActivity.class);
			startActivity(intent);
			break;
		case R.id.recipe_opt_bar_filter:
			// Flips the flag and shows its new state in the item title, e.g. on becomes off with
			// title barfilter_off, then reloads.
			if (isBarfilter) {
				isBarfilter = false;
				item.setTitle(this.getString(R.string.barfilter_off));
			} else {
				isBarfilter = true;
				item.setTitle(this.getString(R.string.barfilter_on));
			}
			this.loadRecipes();
			break;
		case R.id.recipe_opt_taste_filter:
			TasteSearchDialog tasteSearchDialog = new TasteSearchDialog(
					getActivity());

			tasteSearchDialog
					.setDialogResult(new TasteSearchDialog.OnMyDialogResult() {
						public void finish(Bundle result) {
							// The dialog reports ints, widened into the long fields; missing keys
							// give 0.
							basicTaste = result.getInt("basicTaste", 0);
							alcoholicStrength = result
									.getInt("AlcoholStrength", 0);
							constistency = result.getInt("Consistency", 0);

							loadRecipes();
						}
					});
			
			tasteSearchDialog.show();
			// Called after show() because a Dialog builds its views in onCreate, which runs on the
			// first show; the values are narrowed back to int in the order consistency, strength,
			// taste.
			tasteSearchDialog.setCurrentFilter((int)constistency, (int)alcoholicStrength, (int)basicTaste);
			break;
		case R.id.recipe_opt_search:
			// start default search
			getActivity().onSearchRequested();
			break;
		case R.id.recipe_opt_sorting:
			// sort-dialog
			adapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.recipe_sort, android.R.layout.select_dialog_item);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.sort_by);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {
					// switch
					Integer itemId = (int)adapter.getItemId(item);
					
					switch (itemId) {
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
					default:
						sort.setSortType("title");
						break;
					}
					loadRecipes();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.recipe_opt_filter_to_set:
			// create set filtered by filter
			this.createSetByFilter();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * create set by filter
	 */
	private void createSetByFilter() {
		// create dialog to get set name
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(getActivity().getApplicationContext().getText(R.string.filter_to_set_dialog_title));
		alert.setMessage(getActivity().getApplicationContext().getText(R.string.set_title_label));

		// Set an EditText view to get user input
		final EditText input = new EditText(getActivity());
		alert.setView(input);

		alert.setPositiveButton(getActivity().getApplicationContext().getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				Editable value = input.getText();
				
				// The set is saved before the loop, so it is created even when the current list
				// turns out to be empty.
				Set set = modelFactory.newSet(value.toString());
				set.save();
				
				// add recipes to set
				if (recipesCursor.moveToFirst()) {
					do { 
						set.addRecipe(recipesCursor.getLong(recipesCursor.getColumnIndexOrThrow("_id")));
					 } while (recipesCursor.moveToNext());
	
					Toast.makeText(getActivity().getApplicationContext(),
							getActivity().getApplicationContext().getText(R.string.set_saved),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							getActivity().getApplicationContext().getText(R.string.filter_to_set_no_recipes),
							Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		// Cancel only dismisses the dialog; nothing is saved.
		alert.setNegativeButton(getActivity().getApplicationContext().getText(R.string.cancel), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled...
		  }
		});

		alert.show();
	}
}
