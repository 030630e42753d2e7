/*
 * Turns the numeric taste values stored for a recipe into localized labels. The constructor loads
 * three fixed label arrays from string resources once, and each getter maps an id onto its array
 * or returns null when the id falls outside it. Basic taste and consistency ids start at 1.
 * Alcohol strength ids start at 0, and a negative id is clamped to 0.
 */
package baem.barmanager.view.recipes;

import android.content.Context;

import baem.barmanager.R;

public class RecipeTaste {

    // basic taste
    public static final String BASIC_TASTE = "basicTaste";
    /**
     * Labels in id order, filled once in the constructor and never changed afterwards.
     */
    protected String[] arrayBasicTaste;
    // alcoholic strength
    public static final String ALCOHOLIC_STRENGTH = "AlcoholStrength";
    protected String[] arrayAlcoholStrength;
    // consistency
    public static final String CONSISTENCY = "Consistency";
    protected String[] arrayConsistency;

    private Context cxt;

    /**
     * holding the context to get the string ressources
     * @param context
     *          Context
     */
    public RecipeTaste(Context context){
        cxt = context;

        arrayBasicTaste = new String[] {
                cxt.getString(R.string.basic_taste_sweet),
                cxt.getString(R.string.basic_taste_bitter),
                cxt.getString(R.string.basic_taste_sour) };
        arrayAlcoholStrength = new String[] {
                cxt.getString(R.string.alcohol_strength_none),
                cxt.getString(R.string.alcohol_strength_weak),
                cxt.getString(R.string.alcohol_strength_regular),
                cxt.getString(R.string.alcohol_strength_strong) };
        arrayConsistency = new String[] {
                cxt.getString(R.string.consistency_fruity),
                cxt.getString(R.string.consistency_creamy) };
    }

    /**
     * getting the basic taste text for a given id, null if out of range
     * @param index
     *          int
     * @return String
     */
    public String getBasicTaste( int index ) {
        // Ids start at 1, so id 1 gives the first entry, and 0 or 4 give null.
        if(index > 0 && index <= arrayBasicTaste.length)
            return arrayBasicTaste[index - 1];
        return null;
    }

    public String getAlcoholStrength( int index ) {
        // A negative id is clamped here, so a stored -1 gives the first label, just as 0 does; ids
        // from 4 upward give null.
        if(index < 0)
            index = 0;
        if(index < arrayAlcoholStrength.length)
            return arrayAlcoholStrength[index];
        return null;
    }

    public String getConsistency( int index ) {
        // Ids start at 1, as for basic taste: 1 and 2 give a label, and any other id gives null.
        if(index > 0 && index <= arrayConsistency.length)
            return arrayConsistency[index - 1];
        return null;
    }


}
