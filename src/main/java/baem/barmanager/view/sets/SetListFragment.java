/*
 * Shows every set in a list backed by a database cursor, filtered by a search query read from the
 * host activity's search intent and ordered by a SortUtil that starts as title ascending. Each
 * load builds a new cursor and adapter and closes the previous cursor, and the database helper
 * opened in onCreateView is closed in onDestroy. Tapping a row either updates a detail fragment
 * tagged "detail_fragment" in the same layout or starts SetDetailActivity. Context and options
 * menus start the edit, recipe-select, shopping-list and preference screens, and handle delete and
 * sorting in place. A recipe picked in RecipeSelectActivity returns through onActivityResult,
 * which stores it and refreshes the detail fragment.
 */
package baem.barmanager.view.sets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import baem.barmanager.util.SortUtil;
import baem.barmanager.view.ActionBarActivity;
import baem.barmanager.view.Preferences;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * ListView mit allen Sets
 */
public class SetListFragment extends SherlockListFragment {
	/**
	 * "_id" is included because the adapter's row ids come from it, and those ids are what
	 * onListItemClick and the context menu pass on as the set id.
	 */
	public static final String[] SET_COLS = {"_id", "title" };

	/**
	 * Only "title" is displayed; it is bound to text1 of the row layout.
	 */
	public static final String[] ANZEIGE_SPALTEN = {"title" };

	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	private ModelFactory modelFactory;
	private Cursor setsCursor;
	private SortUtil sort;
	private String searchQuery;
	/**
	 * First visible row, saved in onPause and restored in onResume after the list is rebuilt.
	 */
	private Integer listViewPosition = 0;

	public SetListFragment() {
		super();

		// Title ascending is the initial order; the sorting dialog only changes the sort type.
		sort = new SortUtil("title", " ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here, where getActivity() is available; onDestroy closes the database after
		// closing the cursor.
		barDb = new BarManagerDatabase(getActivity());
		cursorFactory = new CursorFactory(barDb);
		modelFactory = new ModelFactory(barDb);
		// onResume loads again right after this, and each load closes the previous cursor first.
		initContent();
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.set_list, container, false);
	}

	@Override
	public void onStart() {
		// The list is looked up through the activity's view hierarchy, so the fragment's layout
		// must already be attached inside set_list_container.
		registerForContextMenu(getActivity().findViewById(
				R.id.set_list_container).findViewById(android.R.id.list));
		super.onStart();
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up edits, adds and deletes made in other activities
		// before the saved scroll position is restored.
		initContent();
		getListView().setSelection(listViewPosition);
		super.onResume();
	}

	@Override
	public void onPause() {
		listViewPosition = getListView().getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (setsCursor != null) {
			setsCursor.close();
		}
		barDb.close();
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A non-null detail fragment means a two-pane layout, so the detail is updated in place
		// instead of starting an activity; the title is read from the tapped row's text1.
		SetDetailFragment detailFrag = (SetDetailFragment) getFragmentManager()
				.findFragmentByTag("detail_fragment");
		String title = (String) ((TextView) v.findViewById(android.R.id.text1))
				.getText();
		if (detailFrag == null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SetDetailActivity.class);
			intent.putExtra("set_id", id);
			intent.putExtra("set_title", title);
			startActivity(intent);
		} else {
			detailFrag.updateFragment(id, title);
		}
	}

	private void initContent() {
		// check for set search
		Intent intent = getActivity().getIntent();
		// The query changes only for ACTION_SEARCH intents; otherwise the previous value,
		// initially null, is kept.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
		}

		loadSets();
	}

	private void loadSets() {
		createAllSetsCursor(sort, searchQuery);
		SetCursorApapter setAdapter = new SetCursorApapter(getActivity(),
				android.R.layout.simple_list_item_1, setsCursor,
				ANZEIGE_SPALTEN, new int[] { android.R.id.text1,
						android.R.id.text2 });

		setListAdapter(setAdapter);
	}

	/**
	 * The host activity decides whether the cursor is managed. The next load or onDestroy closes
	 * it either way.
	 */
	private void createAllSetsCursor(SortUtil sort, String searchQuery) {
		// The old cursor is released from management and closed before it is replaced, so repeated
		// loads from resume, sorting or delete do not leave cursors open.
		if (setsCursor != null) {
			getActivity().stopManagingCursor(setsCursor);
			setsCursor.close();
		}
		setsCursor = cursorFactory.createAllSetsCursor(SET_COLS, sort,
				searchQuery);

		getActivity().startManagingCursor(setsCursor);
	}

	public void replaceContentView(String sort, Intent intent) {}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sets_opt, menu);
		MenuItem item = menu.findItem(R.id.set_opt_search);
		// newSearchView returns null where the platform has no SearchView; the menu item then
		// keeps no action view and a tap reaches onOptionsItemSelected, which calls
		// onSearchRequested.
		View searchView = SearchViewCompat.newSearchView(getActivity());

		if (searchView != null) {
			SearchViewCompat.setOnQueryTextListener(searchView,
					new SearchViewCompat.OnQueryTextListenerCompat() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							// A non-empty query starts ActionBarActivity with ACTION_SEARCH, the
							// query and the set tab; the new intent is what initContent reads.
							// true is returned even for an empty query, so the view does no
							// default handling.
							if (!TextUtils.isEmpty(query)) {
								searchQuery = null;
								Intent searchIntent = new Intent();
								searchIntent.setClass(getActivity(),
										ActionBarActivity.class);
								searchIntent.putExtra(SearchManager.QUERY,
										query);
								searchIntent.putExtra(ActionBarActivity.TAB_KEY, ActionBarActivity.TAB_SET);
								searchIntent
										.setAction(Intent.ACTION_SEARCH);
								startActivity(searchIntent);
							}
							return true;
						}
					});

			item.setActionView(searchView);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.set_this);
		// The header title is set for any view, but the item menu is added only for the list.
		if (v.getId() == android.R.id.list) {
			getActivity().getMenuInflater().inflate(R.menu.sets_kxt, menu);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		// info.id is the _id of the long-pressed row, that is, the set id.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Intent intent;
		switch (item.getItemId()) {
			case R.id.set_kxt_edit :
				intent = new Intent();
				intent.setClass(getActivity(), SetEditActivity.class);
				intent.putExtra("set_id", info.id);
				startActivity(intent);
				break;

			case R.id.set_kxt_add_recipe :
				Intent showRecipeSelectActivity = new Intent();
				showRecipeSelectActivity.setClass(getActivity(),
						RecipeSelectActivity.class);
				showRecipeSelectActivity.putExtra("set_id",
						info.id);
				// Request code 0; the selected recipe comes back in onActivityResult.
				startActivityForResult(showRecipeSelectActivity, 0);
				break;

			case R.id.set_kxt_shoppinglist :
				Intent intentShoppingList = new Intent();
				intentShoppingList.setClass(getActivity(),
						ShoppingListActivity.class);
				intentShoppingList.putExtra("set_id", info.id);
				startActivity(intentShoppingList);
				break;
				
			case R.id.set_kxt_delete :

				AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(
						getActivity());
				deleteConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
				deleteConfirmation.setTitle(R.string.set_delete);
				deleteConfirmation.setMessage(R.string.msg_really_delete_set);
				deleteConfirmation.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs only after the user confirms. A count of 1 shows a toast
								// and reloads the list; a count below 1 shows the failure toast.
								Set set = modelFactory
										.existingSetById(info.id);
								int countOfDeletedSets = set.delete();
								if (countOfDeletedSets == 1) {
									Toast.makeText(
											getActivity(),
											getString(R.string.set_deleted),
											Toast.LENGTH_SHORT).show();
									loadSets();
								} else if (countOfDeletedSets < 1) {
									Toast.makeText(
											getActivity(),
											getString(R.string.set_not_deleted),
											Toast.LENGTH_SHORT).show();
								}
							}

						});

				// A null listener makes "no" just close the dialog.
				deleteConfirmation.setNegativeButton(R.string.no, null);
				deleteConfirmation.show();
				break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.set_opt_add :
				intent = new Intent();
				intent.setClass(getActivity(), SetEditActivity.class);

				startActivity(intent);
				break;
	
			case R.id.set_opt_sorting :
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(getActivity(), R.array.set_sort,
								android.R.layout.select_dialog_item);
	
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.setselectset);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// For an ArrayAdapter the item id is the position, so position 1 sorts by
						// "created" and every other position sorts by "title".
						int itemId = (int) adapter.getItemId(item);
	
						switch (itemId) {
							case 1 :
								sort.setSortType("created");
	
								break;
	
							default :
								// for item 0
								sort.setSortType("title");
						}
	
						// Reloads with the new sort and keeps the current search query.
						loadSets();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
	
			case R.id.set_opt_search :
				// Opens the activity's search dialog, the path used when no SearchView action view
				// was created.
				getActivity().onSearchRequested();
				break;
	
			case R.id.recipe_opt_preferences :
				intent = new Intent();
				intent.setClass(getActivity(), Preferences.class);
	
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// recipe will be added to set
		if (resultCode != Activity.RESULT_CANCELED) {
			// recipe added to set
			Bundle extras = data.getExtras();
			// The set id is read from the result extras, not from the context menu item. Example:
			// recipe_id 7 and set_id 3 add recipe 7 to set 3.
			if (extras != null && extras.containsKey("recipe_id")) {
				long newRecipetId = extras.getLong("recipe_id");
				long setId = extras.getLong("set_id");
				String newRecipeTitle = extras.getString("recipe_title");

				addRecipeToSet(newRecipetId, setId);

				Toast.makeText(
						getActivity(),
						newRecipeTitle + " " + getString(R.string.set_recipe_added),
						Toast.LENGTH_SHORT).show();

				// The detail fragment exists only in the two-pane layout; it is refreshed so the
				// new recipe appears.
				SetDetailFragment detailList = (SetDetailFragment) getFragmentManager()
						.findFragmentByTag("detail_fragment");
				if (detailList != null ) {
					Log.v("onActivityResult", "SetDetailFragment");
					detailList.reloadRecipeList();
				}
			} else {
				Log.v("onActivityResult", "no recipe added");
			}
		}
	}
	
	/**
	 * Loads the set by id and adds the recipe to it.
	 */
	private void addRecipeToSet(long recipeId, long setId) {
		Set set = modelFactory.existingSetById(setId);
		set.addRecipe(recipeId);
	}
	
}
