/*
 * Lists ingredients with a check mark per row that reflects the available column, and tapping a
 * row flips and stores that flag. Every change reloads the list through loadIngredients. This
 * covers sorting, switching all on or off, deleting, returning from the add form and resuming. It
 * asks CursorFactory for a cursor using the current sort and searchQuery and builds a fresh
 * IngredientCursorApapter. searchQuery comes from a search intent on the hosting activity;
 * submitting a query restarts ActionBarActivity with that intent. The first visible row is
 * remembered in onPause and restored in onResume.
 */
package baem.barmanager.view.ingredients;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.model.bo.Ingredient;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.SortUtil;
import baem.barmanager.view.ActionBarActivity;
import baem.barmanager.view.Preferences;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class IngredientListFragment extends SherlockListFragment
{

    /**
     * Opened in onCreateView and closed in onDestroy.
     */
    private BarManagerDatabase barDb;
    private ModelFactory modelFactory;
    private CursorFactory cursorFactory;

    /**
     * Replaced on every load, and the previous one is closed first.
     */
    private Cursor ingredientCursor;

    /**
     * Stays null unless the host activity's intent is ACTION_SEARCH. It is passed unchanged to
     * createAllIngredientsCursor.
     */
    private String searchQuery;
    /**
     * Starts sorted by title ascending. The sort dialog changes only the column, not the
     * direction.
     */
    private SortUtil sort = new SortUtil("title", " ASC");

    private Integer listViewPosition = 0;

    /**
     * With simple_list_item_checked, the row's only view is text1, so the title is bound as text.
     * The available value reaches the check mark through the ViewBinder.
     */
    private static final String[] ANZEIGE_SPALTEN = new String[] {
            "available", "title" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created with each new view, before onStart and onResume use them.
        barDb = new BarManagerDatabase(getActivity());
        cursorFactory = new CursorFactory(barDb);
        modelFactory = new ModelFactory(barDb);

        // Without this flag, onCreateOptionsMenu would not be called for this fragment.
        this.setHasOptionsMenu(true);

        return inflater.inflate(R.layout.ingredients_list, container, false);

    }

    @Override
    public void onStart() {

        // onResume loads again right after this, so a start builds the adapter twice. Each load
        // closes the cursor left by the one before.
        initContent();
        super.onStart();

    }

    @Override
    public void onDestroy() {

        // Null when no load has happened yet.
        if (ingredientCursor != null) {
            ingredientCursor.close();
        }
        barDb.close();
        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();
        initContent();
        // Scrolls back to the row saved in onPause. It starts at 0.
        this.getListView().setSelection(listViewPosition);

    }

    @Override
    public void onPause() {

        listViewPosition = this.getListView().getFirstVisiblePosition();
        super.onPause();

    }

    // Sucheintent wird entgegengenommen
    private void initContent() {

        // Uses the host activity's intent, so a search query stays in force for every reload while
        // that intent stays.
        Intent intent = getActivity().getIntent();

        // Any other action leaves searchQuery unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }

        loadIngredients();

    }

    // Laedt die Zutaten aus der Datenbank
    private void loadIngredients() {

        // The cursor of the previous load is released before it is replaced.
        if (ingredientCursor != null) {
            // Stops the activity from tracking the old cursor before it is closed here.
            getActivity().stopManagingCursor(ingredientCursor);
            ingredientCursor.close();
        }
        ingredientCursor = cursorFactory.createAllIngredientsCursor(sort,
                searchQuery);
        
        // Handed to the hosting activity to manage; this fragment closes it on the next load or in
        // onDestroy.
        getActivity().startManagingCursor(ingredientCursor);

        // Each row of simple_list_item_checked is a CheckedTextView, which both the ViewBinder and
        // onListItemClick cast to.
        final IngredientCursorApapter ingredientAdapter = new IngredientCursorApapter(
                getActivity(), android.R.layout.simple_list_item_checked,
                ingredientCursor, ANZEIGE_SPALTEN, new int[] {
                        android.R.id.checkbox, android.R.id.text1,
                        android.R.id.text2 });

        // Checkstates arrays falls die Liste neu generiert wird
        if (ingredientAdapter.checkedStates == null) {
            // The adapter is new on each load, so this runs every time. Every slot starts as null,
            // and states are read from the cursor again.
            ingredientAdapter.checkedStates = new Boolean[ingredientCursor
                    .getCount()];
        }

        ingredientAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Cursor cursor,
                    int columnIndex) {
                // Stores the row's _id string as the view tag, which onListItemClick reads back to
                // find the ingredient. Returning false lets SimpleCursorAdapter still set the
                // bound column's text.
                CheckedTextView textview = (CheckedTextView) view;

                // Checkboxstates setzen
                if (ingredientAdapter.checkedStates[cursor.getPosition()] == null) {
                    // The first bind of a position reads available and stores the result. For
                    // example, available 1 checks the row and 0 leaves it unchecked. Later binds
                    // of that position keep the stored value, which onListItemClick updates.
                    boolean avail = cursor
                            .getInt(cursor
                                    .getColumnIndex("available")) != 0 ? true
                            : false;

                    ingredientAdapter.checkedStates[cursor.getPosition()] = (avail);
                    textview.setChecked(avail);

                }

                // Verwenden pro view uebers tag die _id
                textview.setTag(cursor.getString(cursor
                        .getColumnIndex("_id")));

                // false damit setViewValue auf View anwendet
                return false;
            }
        });

        setListAdapter(ingredientAdapter);

        final ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        // Makes onCreateContextMenu below build the long-press menu for rows.
        lv.setOnCreateContextMenuListener(this);

    }

    // Aufbau der OptionsMenus
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.ingredient_opt, menu);

        final MenuItem item = menu.findItem(R.id.ingredient_opt_search);

        // return SearchView (if supported by the platform)
        final View searchView = SearchViewCompat.newSearchView(getActivity());
        // newSearchView returns null on platforms without SearchView. In that case the search item
        // keeps its plain action, which calls onSearchRequested in onOptionsItemSelected.
        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView,
                    new SearchViewCompat.OnQueryTextListenerCompat() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Empty queries are ignored. A non-empty one clears the local query
                            // and starts ActionBarActivity with ACTION_SEARCH, the query and the
                            // ingredient tab, where initContent picks the query up.
                            if (!TextUtils.isEmpty(query)) {

                                searchQuery = null;

                                Intent searchIntent = new Intent();
                                searchIntent
                                        .setClass(getActivity(),
                                                ActionBarActivity.class);
                                searchIntent.putExtra(SearchManager.QUERY,
                                        query);
                                searchIntent
                                        .putExtra(
                                                ActionBarActivity.TAB_KEY,
                                                ActionBarActivity.TAB_INGREDIENT);
                                searchIntent
                                        .setAction(Intent.ACTION_SEARCH);
                                startActivity(searchIntent);
                            }

                            // True marks the submit as handled.
                            return true;
                        }

                    });
            item.setActionView(searchView);
        }

    }

    // Menu Hauptanzeige Optionen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.ingredient_opt_add:

                Intent intent = new Intent();
                intent.setClass(getActivity(), IngredientEditActivity.class);
                // Started for a result so that onActivityResult reloads the list when the form
                // closes.
                startActivityForResult(intent, 0);
                break;

            case R.id.ingredient_opt_sorting:

                final ArrayAdapter<CharSequence> adapter = ArrayAdapter
                        .createFromResource(getActivity(), R.array.ingredient_sort,
                                android.R.layout.select_dialog_item);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.setselectset);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item) {

                        // ArrayAdapter item ids are positions: 1 sorts by alcoholic, 2 by
                        // available, and 0 or any other by title.
                        Integer itemId = (int) adapter.getItemId(item);

                        switch (itemId) {

                            case 1:
                                sort.setSortType("alcoholic");
                                break;
                            case 2:
                                sort.setSortType("available");
                                break;

                            default:
                                sort.setSortType("title");
                                break;
                        }

                        // Reloads with the new column and the current search query.
                        loadIngredients();

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                break;
                
            case R.id.ingredient_opt_all_on:
                
                // The reload makes the check marks match the updated rows.
                Ingredient.activateAll(barDb);
                
                
                loadIngredients();
                
                break;
                
            case R.id.ingredient_opt_all_off:
                
                Ingredient.deactivateAll(barDb);
                
                loadIngredients();
                
                break;
                
            case R.id.ingredient_opt_search:

                getActivity().onSearchRequested();

                break;

            // This id comes from the recipe menu but is matched here the same way.
            case R.id.recipe_opt_preferences:

                Intent prefIntent = new Intent();
                prefIntent.setClass(getActivity(), Preferences.class);
                startActivity(prefIntent);

                break;
        }
        return super.onOptionsItemSelected(item);

    }

    // Laedt die Liste neu nach dem zurueckgehen von der
    // EditActivity(requestCode whatever)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads regardless of request and result codes.
        loadIngredients();

    }

    // ContextMenu in der Liste
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(R.string.ingredient_this);

        // Only the list gets the ingredient menu. The header title is set for any view.
        if (v.getId() == android.R.id.list) {
            getActivity().getMenuInflater().inflate(R.menu.ingredient_kxt, menu);
        }

        super.onCreateContextMenu(menu, v, menuInfo);

    }

    // -----------------------------------------------------------------------------
    // ContextMenu Verwaltung
    // -----------------------------------------------------------------------------

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        // info.id is the clicked row's _id, which the cursor adapter supplies.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId())
        {
            case R.id.ingredient_kxt_edit:

                Intent intent = new Intent();
                intent.setClass(getActivity(), IngredientEditActivity.class);
                intent.putExtra(IngredientEditActivity.INGREDIENT_ID, info.id);
                // Started without a result, so the onResume reload shows any changes.
                startActivity(intent);

                break;

            case R.id.ingredient_kxt_delete:

                // Dialog um zu bestaetigen
                AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(
                        getActivity());
                deleteConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
                deleteConfirmation.setTitle(R.string.ingredient_delete);
                deleteConfirmation.setMessage(R.string.msg_really_delete_ingredient);
                deleteConfirmation.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {

                                // Runs only after the yes button, and the reload then drops the
                                // deleted row. The no button just dismisses the dialog.
                                Ingredient ingredient = modelFactory.existingIngredientById(info.id);
                                
                                ingredient.delete();
                                    
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.ingredient_deleted),
                                        Toast.LENGTH_SHORT).show();

                                loadIngredients();

                            }
                        });
                deleteConfirmation.setNegativeButton(R.string.no, null);
                deleteConfirmation.show();

                break;

            default:
                break;
        }

        return super.onContextItemSelected(item);

    }

    // --------------------------------------------------------------
    // Click Listener fuer die Liste
    // --------------------------------------------------------------

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // The mark flips first, and its new state is written as available. For example, an
        // unchecked row becomes checked and is saved as available.
        CheckedTextView textview = (CheckedTextView) v;
        
        // Check or uncheck 
        textview.setChecked(!textview.isChecked());

        // DBupdate
        Ingredient ingredient = modelFactory.existingIngredientById( Long.valueOf(textview.getTag().toString()));
        ingredient.setAvailable(textview.isChecked());
        // The new state is also kept at this position so rebinding and recycled views show it
        // without rereading the row.
        ingredient.save();
        
        // Fuer onResume Checkedstate, falls die Liste neu gefuellt wird
        ((IngredientCursorApapter) getListAdapter()).checkedStates[position] = textview.isChecked();

    }
}
