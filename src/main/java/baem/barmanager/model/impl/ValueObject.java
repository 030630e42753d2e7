/*
 * Pairs a float amount with a unit code string, and gathers shared constants: float factors named
 * for unit pairs, the short unit wordings and the string unit codes. The class does no conversion
 * itself, and both fields can be changed through the setters after construction.
 */
package baem.barmanager.model.impl;

public class ValueObject {
    public static final float CL_TO_EL = 1.5f;
    public static final float OZ_TO_EL = 0.5f;
    
    public static final float CL_TO_OZ = 2.96f;
    
    public static final float OZ_TO_BL = 0.2f;
    public static final float CL_TO_BL = 0.5f;
    
    public static final float OZ_TO_BOTTLE = 25.0f;
    public static final float CL_TO_BOTTLE = 75.0f;
    
    public static final float OZ_TO_LITER = 34.0f;
    public static final float CL_TO_LITER = 100.0f;

    public static final float G_TO_OZ_SOLID = 28;

    /**
     * These two wordings are the only values PreferenceUtil.getUnitByDefaultUnitSystem returns.
     */
    public static final String WORDING_SHORT_OZ = "fl.oz";
    public static final String WORDING_SHORT_CL = "cl";

    /**
     * Unit codes are strings, so callers must compare them with equals; neither the constructor
     * nor setUnit checks a unit against this set.
     */
    public static final String CL = "1";
    public static final String BL = "2";
    public static final String OZ = "9";
    public static final String EL = "5";
    public static final String LITER = "12";
    public static final String BOTTLE = "13";
    public static final String G = "4";
    public static final String OZ_SOLID = "14";

    private String unit;
    private float value;

    public ValueObject(float value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
  
    public float getValue() { return value; }
    public void setValue(float value) { this.value = value; }

}
