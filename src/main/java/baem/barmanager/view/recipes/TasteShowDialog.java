/*
 * Shows one recipe's three taste values read-only and offers a switch to editing. onCreate opens
 * the database, reads the title, inflates the layout and calls loadTaste. loadTaste reads the
 * recipe row and sets each label through RecipeTaste. The edit button opens TasteEditDialog for
 * the same id and cancels this dialog. The database is closed after the try block, so it is also
 * closed when a lookup failure was caught.
 */
package baem.barmanager.view.recipes;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;

public class TasteShowDialog extends TasteDialog {

    private static final String TAG = TasteShowDialog.class.getSimpleName();

    private CursorFactory cursorFactory;
    private BarManagerDatabase barDb;

    /**
     * Id of the recipe whose title and tastes are shown, also handed to the edit dialog.
     */
    private long recipeId;

    public TasteShowDialog(Context ctx, long recipeId) {
        super(ctx);
        this.recipeId = recipeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            barDb = new BarManagerDatabase(getContext());
            // loadTaste queries through this factory, so it must be set first.
            cursorFactory = new CursorFactory(barDb);

            final Cursor recipeTitleCursor = cursorFactory.createRecipeByIdCursor(recipeId, new String[]{"title"});
            // If no row matches, getString throws and is caught below, leaving the layout and edit
            // button unset. The cursor is closed either way.
            recipeTitleCursor.moveToFirst();
            final String recipeTitle;
            try {
                recipeTitle = recipeTitleCursor.getString(recipeTitleCursor.getColumnIndexOrThrow("title"));
            } finally {
                recipeTitleCursor.close();
            }

            // Set only after the title read succeeded, so a missing recipe leaves the dialog
            // empty.
            setContentView(R.layout.recipe_show_taste);
            setTitle(recipeTitle);
            setCancelable(true);

            // get current taste
            loadTaste( recipeId );

            // edit button - shows the dialog to edit the taste
            Button btnEdit = ( Button )findViewById(R.id.recipe_show_taste_button_edit);
            btnEdit.setText(R.string.taste_edit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the context and the id are passed. The edit dialog opens its own
                    // database and reads the values itself.
                    Dialog editTasteDialog = new TasteEditDialog(getContext(), recipeId);
                    editTasteDialog.show();

                    // Cancelled after the editor is shown, so only the editor stays open.
                    cancel();
                }
            });

        } catch ( IllegalArgumentException e ) {
            Log.v( TAG, "column for recipe title not found", e );
        }
        // breaks if recipe not found, can be catched
        catch ( CursorIndexOutOfBoundsException e ) {
            Log.v( TAG, "recipe title not found", e );
        }
        // Everything is read from the database by now; the edit dialog opens its own.
        barDb.close();

    }

    /**
     * called in onCreate, fills the ui with values from database
     * @param recipeId
     *          long
     */
    private void loadTaste( long recipeId ) {

        String[] recipeColumns = {"title", "basic_taste", "consistency", "alcohol_strength"};

        Cursor tasteOfRecipeCursor = cursorFactory.createRecipeByIdCursor(recipeId, recipeColumns);
        tasteOfRecipeCursor.moveToFirst();

        // Built on each call to map the stored ids to labels.
        RecipeTaste taste = new RecipeTaste(getContext());

        // read values from database and set them
        try {

            // basic_taste
            Integer columnIndexOfBasicTaste = tasteOfRecipeCursor.getColumnIndexOrThrow("basic_taste");
            TextView basicTasteView = (TextView) findViewById(R.id.recipe_show_taste_basic_taste);
            // An id outside 1..3 makes getBasicTaste return null, and setText then shows empty
            // text.
            basicTasteView.setText(taste.getBasicTaste(tasteOfRecipeCursor.getInt(columnIndexOfBasicTaste)));

            // alcohol_strength
            Integer columnIndexOfAlcoholStrength = tasteOfRecipeCursor.getColumnIndexOrThrow("alcohol_strength");
            TextView alcoholStrengthView = (TextView) findViewById(R.id.recipe_show_taste_alcohol_strength);
            // Ids 0 to 3 show a label, and negatives are clamped to the first one, so a stored -1
            // shows the same text as 0.
            alcoholStrengthView.setText(taste.getAlcoholStrength(tasteOfRecipeCursor.getInt(columnIndexOfAlcoholStrength)));

            // consistency
            Integer columnIndexOfConsistency = tasteOfRecipeCursor.getColumnIndexOrThrow("consistency");
            TextView consistencyView = ( TextView ) findViewById(R.id.recipe_show_taste_consistency);
            // Only ids 1 and 2 have a label; any other value leaves the text empty.
            consistencyView.setText(taste.getConsistency( tasteOfRecipeCursor.getInt(columnIndexOfConsistency)));

        } catch ( IllegalArgumentException e ) {
            // A missing column leaves the remaining labels unset, but the cursor is still closed
            // below.
            Log.v( TAG, "a column did not exist", e );
        }
        tasteOfRecipeCursor.close();
    }

}
