/*
 * Wraps the default SharedPreferences to read the sorting, bar filter, tutorial and start tab
 * settings, and to keep a rate-dialog counter. The rate value is stored as a string: either a
 * count or "yes"/"no". incRateDialog raises the count, and getDoRateDialog reports when it equals
 * RATE_DIALOG_DO_AT. Once setRateDialog stores yes or no, counting stops.
 */
package baem.barmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import baem.barmanager.R;
import baem.barmanager.model.impl.ValueObject;

public class PreferenceUtil  {

    public static final String START_TAB = "start_tab";
    public static final String SORTING_TYPE = "sorting_type";
    public static final String BARFILTER = "barfilter";
    public static final String SHOW_TUTORIAL = "show_tutorial";
    public static final String RATE_DIALOG = "rate_dialog";
    public static final String RATE_DIALOG_NO = "no";
    public static final String RATE_DIALOG_YES = "yes";
    public static final String RATE_DIALOG_DEFAULT = "0";
    public static final Integer RATE_DIALOG_DO_AT = 5;


    private final SharedPreferences settings;
    
    public PreferenceUtil(Context ctx) {
        // With readAgain false, the XML defaults are applied only if they have not been applied
        // before.
        PreferenceManager.setDefaultValues(ctx, R.xml.preferences_recipes, false);
        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    }
  
    public String getSortingType() {
        return settings.getString(SORTING_TYPE, "title");
    }
    
    public Boolean getBarfilter() {
        return settings.getBoolean(BARFILTER, false);
    }
    
    public Boolean getShowTutorial() {
        return settings.getBoolean(SHOW_TUTORIAL, false);
    }
    
    public void setShowTutorial(Boolean showTutorial) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_TUTORIAL, showTutorial);
        editor.commit();
    }
    
    public Integer getStartTab() {
        // The start tab is stored as a string, and Integer.valueOf throws NumberFormatException if
        // the stored value is not numeric.
        return Integer.valueOf(settings.getString(START_TAB, "0"));
    }
    
    public String getRateDialog() {
        return settings.getString(RATE_DIALOG, RATE_DIALOG_DEFAULT);
    }
    
    public Integer getRateDialogInteger() {
        Integer doRateDialog;
        String rateString = getRateDialog();

        // A stored "yes" or "no" yields -1, as does any other non-numeric string through the
        // catch, while "3" yields 3.
        if(rateString.equals(RATE_DIALOG_NO) || rateString.equals(RATE_DIALOG_YES)) {
            doRateDialog = -1;
        }
        else {
            try {
                doRateDialog = Integer.valueOf(getRateDialog());
            } catch (Exception e) {
                doRateDialog = -1;             
            }
        }
        
        return doRateDialog;
    }
    
    public void incRateDialog() {
        Integer rateCount = getRateDialogInteger();
        Log.v("incRateDialog", rateCount.toString());


        // A -1 freezes the counter. From "4" one call stores "5", and getDoRateDialog turns true.
        // The next call stores "6", so it is true only at exactly 5.
        if(rateCount != -1) {
            rateCount++;
            setRateDialog(String.valueOf(rateCount));
        }
    }
    
    public Boolean getDoRateDialog() {
        return (getRateDialogInteger() == RATE_DIALOG_DO_AT) ? true : false;
    }
    public void setRateDialog(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RATE_DIALOG, value);
        editor.commit();
    }
    
    
    
    /**
     * Retrieve the relevant unit string with help of the currently selected default unit system.
     * 
     * @param ctx The context.
     * @return The unit string: 'cl' or 'fl.oz' 
     */
    public static String getUnitByDefaultUnitSystem(Context ctx) {
        String unitSystemId = ctx.getString(R.string.unitsystem_select_key);
        // The preference key name comes from a string resource, and the value is null when unset.
        // Only "unitsystem_us" switches from cl to fl.oz.
        String selectedUnitSystem = PreferenceManager.getDefaultSharedPreferences(ctx).getString(unitSystemId, null);
        String unit = ValueObject.WORDING_SHORT_CL;
        if ("unitsystem_us".equals(selectedUnitSystem)) {
            unit = ValueObject.WORDING_SHORT_OZ;
        }
        
        return unit;
    }

}
