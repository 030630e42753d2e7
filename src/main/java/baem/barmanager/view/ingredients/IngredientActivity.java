/*
 * Shows the ingredients_list layout as a plain ListActivity and stops the framework from managing
 * cursors on API level 11 and later.
 */
package baem.barmanager.view.ingredients;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.SortUtil;

/**
 * ListView of ingredients.
 * 
 */

@SuppressWarnings("deprecation")
public class IngredientActivity extends ListActivity
{

    private BarManagerDatabase barDb;
    private ModelFactory modelFactory;
    private CursorFactory cursorFactory;

    private Cursor ingredientCursor;

    private String searchQuery;
    private SortUtil sort = new SortUtil("title", " ASC");

    /**
     * These are the cursor columns a row binds, in order: available first, then title.
     */
    private static final String[] ANZEIGE_SPALTEN = new String[] {
            "available", "title" };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ingredients_list);

    }

    /**
     * On API level 11 and later this does nothing, so any cursor passed here must be closed by its
     * owner. Older platforms still let the activity manage it.
     */
    @Override
    public void startManagingCursor(Cursor c) {
        // Managed Cursor is deprecated
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(c);
        }
    }
}
