/*
 * Maps a numeric glass type id to a drawable resource id. Ids 2 to 11 each get their own image,
 * and every other id falls back to the longdrink drawable.
 */
package baem.barmanager.util;

import baem.barmanager.R;

public class GlassesUtil {  
    public static int getRessource(int id) {
        int ressource;
        switch (id) {
        case 2 : 
            ressource = R.drawable.ic_glas_cocktailschale;
        break;
        case 3 : 
            ressource = R.drawable.ic_glas_tumbler;
        break;
        case 4 : 
            ressource = R.drawable.ic_glas_sekt;
        break;
        case 5 : 
            ressource = R.drawable.ic_glas_tulpe;
        break;
        case 6 : 
            ressource = R.drawable.ic_glas_cognac;
        break;
        case 7 : 
            ressource = R.drawable.ic_glas_hurrican;
        break;
        case 8 : 
            ressource = R.drawable.ic_glas_shot;
        break;
        case 9 : 
            ressource = R.drawable.ic_glas_krug;
            break;
        case 10 : 
            ressource = R.drawable.ic_glas_tasse;
        break;
        case 11 : 
            ressource = R.drawable.ic_glas_bowle;
        break;
        // Any id outside 2 to 11, such as 1, 0 or 12, gets the longdrink icon, so the method never
        // fails on an unknown id.
        default : 
            ressource = R.drawable.ic_glas_longdrink;
        }
        
        return ressource;
    } 
}
