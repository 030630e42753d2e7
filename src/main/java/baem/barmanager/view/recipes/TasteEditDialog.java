/*
 * Lets the user change one recipe's three taste values with seek bars and writes them back to the
 * database. onCreate opens the database, reads the recipe title, inflates the layout and attaches
 * a listener to each bar. loadTaste then sets the bars and labels from the recipe row, and the
 * listener keeps each label in step with its bar. The save button turns bar positions back into
 * stored ids, saves the recipe through the model factory and closes the dialog. Basic taste and
 * consistency are stored as position plus one; alcohol strength goes through getAlcoholStrengthId.
 */
package baem.barmanager.view.recipes;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Recipe;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;

public class TasteEditDialog extends TasteDialog {

    private static final String TAG = TasteEditDialog.class.getSimpleName();

    /**
     * The database and both factories are created in onCreate. loadTaste and the save button rely
     * on them, so neither may run before onCreate.
     */
    private CursorFactory cursorFactory;
    private BarManagerDatabase barDb;
    private ModelFactory modelFactory;

    private SeekBar barBasicTaste;
    private TextView txtBasicTaste;

    private SeekBar barAlcoholStrength;
    private TextView txtAlcoholStrength;

    private SeekBar barConsistency;
    private TextView txtConsistency;

    /**
     * Id of the recipe row that is read on create and updated on save.
     */
    private long recipeId;
    private RecipeTaste taste;

    /**
     * constructor which passes the context to super class
     * @param ctx
     *          context
     * @param recipeId
     *          long
     */
    public TasteEditDialog(Context ctx, long recipeId) {
        super(ctx);

        // Built in the constructor so the labels are ready before onCreate looks up any text.
        taste = new RecipeTaste(ctx);
        this.recipeId = recipeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            barDb = new BarManagerDatabase(getContext());
            modelFactory = new ModelFactory(barDb);
            // Must be set before loadTaste runs, because loadTaste queries through this factory.
            cursorFactory = new CursorFactory(barDb);

            // get title by recipe's id, breaks if not found
            final Cursor recipeTitleCursor = cursorFactory.createRecipeByIdCursor(recipeId, new String[]{"title"});
            // moveToFirst gives false when no row matches; getString then throws, and layout, bars
            // and save button are all skipped. The cursor is closed either way.
            recipeTitleCursor.moveToFirst();
            final String recipeTitle;
            try {
                recipeTitle = recipeTitleCursor.getString(recipeTitleCursor.getColumnIndexOrThrow("title"));
            } finally {
                recipeTitleCursor.close();
            }

            // Reached only after the title read succeeded, so a missing recipe leaves the dialog
            // with no content.
            setContentView(R.layout.recipe_edit_taste);
            setTitle(recipeTitle);
            setCancelable(true);

            // setup bars
            barBasicTaste = ( SeekBar )findViewById(R.id.recipe_edit_taste_bar_basic_taste);
            // Each bar gets its own listener instance, and the listener tells the bars apart by
            // comparing against these fields.
            barBasicTaste.setOnSeekBarChangeListener(new ChangeTasteListener());

            barAlcoholStrength = ( SeekBar )findViewById(R.id.recipe_edit_taste_bar_alcohol_strength);
            barAlcoholStrength.setOnSeekBarChangeListener(new ChangeTasteListener());

            barConsistency = ( SeekBar )findViewById(R.id.recipe_edit_taste_bar_consistency);
            barConsistency.setOnSeekBarChangeListener(new ChangeTasteListener());

            // fill with values from database
            loadTaste( recipeId );

            // save button
            Button btnSave = ( Button )findViewById(R.id.recipe_edit_taste_button_save);
            btnSave.setText(R.string.taste_save);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get recipe with given id and update the values
                    Recipe recipe = modelFactory.existingRecipeById(recipeId);
                    // Positions start at 0 while stored ids start at 1. For example, position 2
                    // saves basic taste 3.
                    recipe.setBasicTaste(barBasicTaste.getProgress() + 1);
                    // Position 0 is saved as -1 and higher positions unchanged, so 2 saves 2. When
                    // the value is read back, RecipeTaste clamps -1 to the first label.
                    recipe.setAlcoholStrength( getAlcoholStrengthId(barAlcoholStrength.getProgress()) );
                    recipe.setConsistency(barConsistency.getProgress() + 1);
                    recipe.save();

                    // give feedback to user and close modal dialog
                    Toast saveSuccess = Toast.makeText(getContext(), R.string.taste_saved, Toast.LENGTH_SHORT);
                    saveSuccess.show();

                    // Closes the dialog once the recipe is saved and the toast is shown.
                    cancel();
                }
            });

        } catch ( IllegalArgumentException e ) {
            // getColumnIndexOrThrow raises this when the title column is absent, and the remaining
            // setup is skipped.
            Log.v( TAG, "column for recipe title not found", e );
        }
        // breaks if recipe not found, can be catched
        catch ( CursorIndexOutOfBoundsException e ) {
            Log.v( TAG, "recipe title not found", e );
        }

    }

    /**
     * maps the bar position to the stored id, positions of zero and lower become -1
     * @param key
     *          int
     * @return int
     *          normalized value
     */
    private int getAlcoholStrengthId( int key ) {
        // Examples: 0 gives -1, and 3 gives 3.
        if(key <= 0)
            return -1;
        return key;
    }

    /**
     * called in onCreate, fills the ui with values from database
     * @param recipeId
     *          long
     */
    private void loadTaste( long recipeId ) {

        String[] recipeColumns = {"title", "basic_taste", "consistency", "alcohol_strength"};

        Cursor tasteOfRecipeCursor = cursorFactory.createRecipeByIdCursor(recipeId, recipeColumns);
        // Runs only after onCreate has read the title for the same id, so a row is expected at
        // this point.
        tasteOfRecipeCursor.moveToFirst();

        try {
            // basic_taste
            Integer columnIndexOfBasicTaste = tasteOfRecipeCursor.getColumnIndexOrThrow("basic_taste");
            int valueOfBasicTaste = tasteOfRecipeCursor.getInt(columnIndexOfBasicTaste);
            String basicTasteText = taste.getBasicTaste(valueOfBasicTaste);
            // The label is looked up before setProgress. setProgress can fire the listener, which
            // writes to this field.
            txtBasicTaste = ( TextView ) findViewById(R.id.recipe_edit_taste_basic_taste);
            // A null label means the stored id is outside 1..3. The bar then falls back to
            // position 0 and its label, so text and bar still agree.
            if(basicTasteText != null) {
                txtBasicTaste.setText(basicTasteText);
                // Stored id 2 puts the bar at position 1.
                barBasicTaste.setProgress(valueOfBasicTaste - 1);
            }
            else {
                txtBasicTaste.setText(taste.getBasicTaste(1));
                barBasicTaste.setProgress(0);
            }

            // alcohol_strength
            Integer columnIndexOfAlcoholStrength = tasteOfRecipeCursor.getColumnIndexOrThrow("alcohol_strength");
            int valueOfAlcoholStrength= tasteOfRecipeCursor.getInt(columnIndexOfAlcoholStrength);
            String alcTasteText = taste.getAlcoholStrength(valueOfAlcoholStrength);
            txtAlcoholStrength = ( TextView ) findViewById(R.id.recipe_edit_taste_alcohol_strength);
            // Stored ids serve directly as bar positions, so id 2 puts the bar at position 2.
            // There is no fallback here: for an id with no label, the text and bar keep their
            // layout state.
            if(alcTasteText != null) {
                txtAlcoholStrength.setText(alcTasteText);
                barAlcoholStrength.setProgress(valueOfAlcoholStrength);
            }

            // consistency
            Integer columnIndexOfConsistency = tasteOfRecipeCursor.getColumnIndexOrThrow("consistency");
            int valueOfConsistency = tasteOfRecipeCursor.getInt(columnIndexOfConsistency);
            String consistencyTasteText = taste.getConsistency(valueOfConsistency);
            txtConsistency = ( TextView ) findViewById(R.id.recipe_edit_taste_consistency);
            // Same fallback as basic taste: an id outside 1..2 resets the bar to position 0 and
            // shows the first label.
            if(consistencyTasteText != null) {
                txtConsistency.setText(consistencyTasteText);
                barConsistency.setProgress(valueOfConsistency - 1);
            }
            else {
                txtConsistency.setText(taste.getConsistency(1));
                barConsistency.setProgress(0);
            }

        } catch ( IllegalArgumentException e ) {
            // A missing column stops the remaining fields, but the cursor is still closed below.
            Log.v( TAG, "a column did not exist", e );
        }
        tasteOfRecipeCursor.close();
    }

    /**
     * Maps positions to label ids with the same offsets the save button uses, so the label shown
     * always names the value that would be saved.
     */
    private class ChangeTasteListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ) {
            // not needed here
        }

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ) {
            // not needed here
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // SeekBar does not override equals, so this is an identity check that picks which
            // label to refresh.
            if (seekBar.equals(barBasicTaste))
                txtBasicTaste.setText( taste.getBasicTaste(progress + 1) );
            else if (seekBar.equals(barAlcoholStrength))
                txtAlcoholStrength.setText( taste.getAlcoholStrength(progress) );
            else if (seekBar.equals(barConsistency))
                txtConsistency.setText( taste.getConsistency( progress + 1) );
        }
    }
}
