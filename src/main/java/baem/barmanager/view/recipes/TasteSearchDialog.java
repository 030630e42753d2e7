/*
 * Collects a taste filter from three seek bars and hands it to a callback supplied by the caller.
 * onCreate inflates the layout and builds label arrays that put an extra entry ahead of the taste
 * labels at position 0. It attaches a listener to each bar and resets all bars to 0 via loadTaste.
 * setCurrentFilter can then move the bars to an existing filter. The search button packs the
 * positions into a Bundle under the RecipeTaste keys, passes it to the callback if one is set, and
 * dismisses the dialog.
 */
package baem.barmanager.view.recipes;

import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import baem.barmanager.R;

public class TasteSearchDialog extends TasteDialog {

    private static final String TAG = TasteSearchDialog.class.getSimpleName();

    private SeekBar barBasicTaste;
    private TextView txtBasicTaste;

    private SeekBar barAlcoholStrength;
    private TextView txtAlcoholStrength;

    private SeekBar barConsistency;
    private TextView txtConsistency;

    /**
     * Filled in onCreate, so these are null before then. The listener indexes them by bar
     * position, so each array must be longer than its bar's maximum.
     */
    protected String[] arrayBasicTaste;
    protected String[] arrayAlcoholStrength;
    protected String[] arrayConsistency;

    /**
     * Set through setDialogResult. When it is null, the search button only dismisses the dialog.
     */
    OnMyDialogResult mDialogResult; // the callback

    /**
     * constructor,if not extended to add more values pass the context to super and you are done
     * @param ctx
     *          context
     */
    public TasteSearchDialog(Context ctx) {
        super(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.recipe_search_taste);
            setTitle(R.string.tastefilter);
            setCancelable(true);

            // set taste arrays - add value to display for 0
            arrayBasicTaste = new String[]{
                    getContext().getString(R.string.taste_equal),
                    getContext().getString(R.string.basic_taste_sweet),
                    getContext().getString(R.string.basic_taste_bitter),
                    getContext().getString(R.string.basic_taste_sour)};
            arrayAlcoholStrength = new String[]{
                    getContext().getString(R.string.taste_equal),
                    getContext().getString(R.string.alcohol_strength_none),
                    getContext().getString(R.string.alcohol_strength_weak),
                    getContext().getString(R.string.alcohol_strength_regular),
                    getContext().getString(R.string.alcohol_strength_strong)};
            arrayConsistency = new String[]{
                    getContext().getString(R.string.taste_equal),
                    getContext().getString(R.string.consistency_fruity),
                    getContext().getString(R.string.consistency_creamy)};

            // setup bars
            barBasicTaste = (SeekBar) findViewById(R.id.recipe_search_taste_bar_basic_taste);
            barBasicTaste.setOnSeekBarChangeListener(new ChangeTasteListener());

            barAlcoholStrength = (SeekBar) findViewById(R.id.recipe_search_taste_bar_alcohol_strength);
            barAlcoholStrength.setOnSeekBarChangeListener(new ChangeTasteListener());

            barConsistency = (SeekBar) findViewById(R.id.recipe_search_taste_bar_consistency);
            barConsistency.setOnSeekBarChangeListener(new ChangeTasteListener());

            // set default values
            loadTaste();

            // save button
            Button btnSave = (Button) findViewById(R.id.recipe_search_taste_button_save);
            btnSave.setText(R.string.search);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Basic taste and consistency are sent as raw positions, which already equal
                    // the stored ids because position 0 is the extra entry. For example, position
                    // 2 sends consistency 2.
                    Bundle result = new Bundle();
                    // provide results via bundle to the callback
                    result.putInt(RecipeTaste.BASIC_TASTE, barBasicTaste.getProgress());
                    // Position 1 (the first strength label) becomes -1 and position 2 becomes 1,
                    // the same ids the edit dialog stores for those labels.
                    result.putInt(RecipeTaste.ALCOHOLIC_STRENGTH, getAlcoholStrengthId(barAlcoholStrength.getProgress()));
                    result.putInt(RecipeTaste.CONSISTENCY, barConsistency.getProgress());

                    if(mDialogResult != null){
                        // The callback runs before dismiss, while the bars still hold the chosen
                        // values.
                        mDialogResult.finish(result);
                    }
                    dismiss();
                }
            });

        } catch (IllegalArgumentException e) {
            Log.v(TAG, "column for recipe title not found", e);
        }
        // breaks if recipe not found, can be catched
        catch (CursorIndexOutOfBoundsException e) {
            Log.v(TAG, "recipe title not found", e);
        }

    }

    /**
     * maps the bar position to the filter id: 0 stays 0, 1 becomes -1, higher positions are lowered by one
     * @param key
     *          int
     * @return int
     *          normalized value
     */
    private int getAlcoholStrengthId( int key ) {
        // Examples: 0 gives 0, 1 gives -1, and 3 gives 2.
        if(key > 1)
            return key - 1;
        if(key == 1)
            return -1;
        return 0;
    }

    /**
     * maps a filter id back to the bar position, reverse of getAlcoholStrengthId
     * @param id
     *          int
     * @return int
     *          bar position
     */
    private int getAlcoholStrength( int id ) {
        // Examples: 2 gives 3, -1 gives 1, and 0 or any other negative gives 0.
        if(id >= 1)
            return id + 1;
        if(id == -1)
            return 1;
        return 0;
    }

    /**
     * called in onCreate, sets the ui to the default values
     */
    private void loadTaste() {
        // setup viewer
        txtBasicTaste = ( TextView ) findViewById(R.id.recipe_search_taste_basic_taste);
        // The text is set directly because setProgress(0) on a bar already at 0 may not fire the
        // listener.
        txtBasicTaste.setText(arrayBasicTaste[0]);
        barBasicTaste.setProgress(0);
        txtAlcoholStrength = ( TextView ) findViewById(R.id.recipe_search_taste_alcohol_strength);
        txtAlcoholStrength.setText(arrayAlcoholStrength[0]);
        barAlcoholStrength.setProgress(0);
        txtConsistency = ( TextView ) findViewById(R.id.recipe_search_taste_consistency);
        txtConsistency.setText(arrayConsistency[0]);
        barConsistency.setProgress(0);
    }

    /**
     * setting of current tastes
     * @param consistency
     *          int
     * @param alcoholStrength
     *          int
     * @param basicTaste
     *          int
     */
    public void setCurrentFilter(int consistency, int alcoholStrength, int basicTaste) {
        // Works only after onCreate, that is after show() or create(); before that the bar fields
        // are null. The arguments are stored ids. Consistency and basic taste serve as positions
        // unchanged, and alcohol strength is mapped back, so -1 becomes position 1.
        barConsistency.setProgress(consistency);
        barAlcoholStrength.setProgress(getAlcoholStrength(alcoholStrength));
        barBasicTaste.setProgress(basicTaste);
    }

    /**
     * Receives the Bundle keyed by the RecipeTaste constants when the search button is pressed.
     */
    public interface  OnMyDialogResult{
        void finish(Bundle result);
    }

    /**
     * setter for callback
     * @param dialogResult
     *          OnMyDialogResult
     */
    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }


    private class ChangeTasteListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // not needed here
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // not needed here
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Positions index the arrays directly, so the label shown matches the value the button
            // will send.
            if (seekBar.equals(barBasicTaste))
                txtBasicTaste.setText(arrayBasicTaste[progress]);
            else if (seekBar.equals(barAlcoholStrength))
                txtAlcoholStrength.setText(arrayAlcoholStrength[progress]);
            else if (seekBar.equals(barConsistency))
                txtConsistency.setText(arrayConsistency[progress]);
        }
    }
}
