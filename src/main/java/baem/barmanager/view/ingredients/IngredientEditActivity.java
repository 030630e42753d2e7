/*
 * A form for one ingredient that edits its title and its alcoholic and available flags. onCreate
 * opens the database and factories, binds the three views, and fills them from the cursor when an
 * id extra is present. Saving goes through ModelFactory.existingIngredientById with the current
 * ingredientId, stores the checkboxes as 1 or 0, and closes the form. Without an id, ingredientId
 * keeps its default of 0 and the fields start empty. The database opened in onCreate is closed in
 * onDestroy.
 */
package baem.barmanager.view.ingredients;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.model.bo.Ingredient;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.ValidateUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Form to add and edit an ingredient of existing ID.
 * 
 */

public class IngredientEditActivity extends SherlockActivity
{

    private static final String TAG = IngredientEditActivity.class.getSimpleName();

    /**
     * Intent extra key for the id to edit. When it is absent, the form is treated as a new
     * ingredient.
     */
    public final static String INGREDIENT_ID = "ingredient_id";

    private BarManagerDatabase barDb;
    private ModelFactory modelFactory;
    private CursorFactory cursorFactory;

    private Cursor ingredientCursor;

    private TextView titleView;
    private CheckBox checkAlc;
    private CheckBox checkAva;

    /**
     * Stays 0 when no id extra is given, and saveIngredient still passes it to
     * existingIngredientById.
     */
    private long ingredientId;

    private boolean isNewIngredient;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_ingredients);

        // These must exist before showDetail runs, because it reads through cursorFactory.
        barDb = new BarManagerDatabase(this);
        cursorFactory = new CursorFactory(barDb);
        modelFactory = new ModelFactory(barDb);

        Bundle extras = getIntent().getExtras();

        if ((extras != null) && (extras.containsKey(INGREDIENT_ID))) {
            ingredientId = extras.getLong(INGREDIENT_ID);
            isNewIngredient = false;
        } else {
            isNewIngredient = true;
        }

        // Views are looked up before showDetail, which writes into them.
        bindView();

        ActionBar bar = getSupportActionBar();
        bar.setIcon(android.R.drawable.ic_menu_edit);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);

        if (!(isNewIngredient)) {
            showDetail();
        }

    }

    /**
     * On API level 11 and later the cursor is not handed to the activity, so showDetail closes it
     * itself.
     */
    @Override
    public void startManagingCursor(Cursor c) {
        // Managed Cursor is deprecated
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(c);
        }
    }

    @Override
    public void onDestroy() {

        barDb.close();
        super.onDestroy();

    }

    // ByID fuellt die Felder mit Daten
    private void showDetail() {

        // Afterwards the cursor sits on its first row if one exists.
        createCursorIngredient();
        // An id that matches no row leaves the form empty.
        if (ingredientCursor.getCount() == 0) {
            ingredientCursor.close();
            return;
        }
        // Reads the row that createCursorIngredient moved to.
        titleView.setText(ingredientCursor.getString(ingredientCursor.getColumnIndexOrThrow("title")));
        
        // Checkbox alc wenn Alcoholic==1
        if (ingredientCursor.getInt(ingredientCursor.getColumnIndexOrThrow("alcoholic")) == 1) {
            // Only a stored 1 checks the box; 0 or any other value leaves it unchecked. The
            // available flag below follows the same rule.
            checkAlc.setChecked(true);
        } else {
            checkAlc.setChecked(false);
        }
        
        // Checkbox ava wenn Available==1
        if (ingredientCursor.getInt(ingredientCursor.getColumnIndexOrThrow("available")) == 1) {
            checkAva.setChecked(true);
        } else {
            checkAva.setChecked(false);
        }

        // Closed right after reading, just as in the empty case above.
        ingredientCursor.close();

    }

    // Cursor fuer die Detailanzeige
    private void createCursorIngredient() {

        // If no row matches, moveToFirst fails, the miss is logged, and the cursor is not passed
        // to startManagingCursor. showDetail then closes it.
        ingredientCursor = cursorFactory.createIngredientByIdCursor(ingredientId);
        if (!ingredientCursor.moveToFirst()) {
            Log.v(TAG, "Set nicht gefunden. ID: " + ingredientId);
        } else {
            startManagingCursor(ingredientCursor);
        }

    }

    // Findet die View anhand der IDs
    private void bindView() {

        titleView = (TextView) findViewById(R.id.ingredient_title);
        checkAlc = (CheckBox) findViewById(R.id.ingredient_alcoholic);
        checkAva = (CheckBox) findViewById(R.id.ingredient_available);

    }

    // onClick, wenn Daten am Handy gespeichert werden
    public void onClickSendForm(View v) {

        // Form button handler; the clicked view is not used.
        saveIngredient();

    }

    /**
     * Saves only when the title has at least one character according to
     * ValidateUtil.hasMinimumLength. Otherwise it shows form_no_title and keeps the form open.
     */
    private void saveIngredient()
    {

        // Zutat bei leerer Bezeichnung nicht abspeichern
        if (titleView.getText() != null && ValidateUtil.hasMinimumLength(titleView.getText().toString(), 1)) {

            Ingredient ingredient = modelFactory.existingIngredientById(ingredientId);
            
            ingredient.setTitle(titleView.getText().toString());
            
            // Alcoholic und Available speichern
            if (checkAlc.isChecked()) {
                // Checkbox states are stored as 1L or 0L.
                ingredient.setAlcoholic(1L);
            } else {
                ingredient.setAlcoholic(0L);
            }

            if (checkAva.isChecked()) {
                ingredient.setAvailable(1L);
            } else {
                ingredient.setAvailable(0L);
            }

            // The saved toast and finish follow only after save returns.
            ingredient.save();

            Toast.makeText(this, getString(R.string.ingredient_saved), Toast.LENGTH_SHORT).show();

            finish();

        } else {

            Toast.makeText(this, getString(R.string.form_no_title), Toast.LENGTH_SHORT).show();

        }

    }

    // Menu Form Optionen

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.form_opt, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and cancel both close without saving. Save closes only when saveIngredient accepts
        // the title.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.form_opt_save:
                saveIngredient();
                break;
            case R.id.form_opt_cancel:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
