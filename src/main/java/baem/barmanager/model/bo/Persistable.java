/*
 * This is the shared base for the stored model objects. It holds the row id, the table name and
 * the audit columns, and it decides on each write whether to insert or update. A subclass's save()
 * builds values with createContentValues(), adds its own columns and passes them to
 * writeValuesToDb(). An id of 0 marks an object not yet stored, and the insert replaces it with
 * the row id. The creator and modifier name is fixed when the object is built, from the app's
 * preferences and the device language.
 */
package baem.barmanager.model.bo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import baem.barmanager.R;
import baem.barmanager.model.bo.interfaces.IPersistable;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.util.Conf;

import org.apache.commons.lang.ArrayUtils;

public abstract class Persistable implements IPersistable{
    public static final String SYSTEM_USER = "bmSystem";
    public static final String DEFAULT_USERNAME = "bmUser";
    
	/**
	 * Zero means the object is not yet in the database. setId() lets a caller point an object at
	 * an existing row, so the next write updates that row.
	 */
	protected long id;
    protected BarManagerDatabase barDb;

    /**
     * We need this here for distinguishing between the tables of the subclasses
     */
    private String tableName;

    public abstract long save();

    private String creator;
    private long created;
    private String modifier;
    private long modified;
    
    protected Persistable(BarManagerDatabase barDb, String tableName) {
    	this.id = 0;
        this.barDb = barDb;
        this.tableName = tableName;
        
        //TODO: Auslagern!
        Context ctx = this.barDb.getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String unitsystemSetting   = settings.getString(ctx.getString(R.string.unitsystem_select_key), "noSystem");
        String languageSetting     = ctx.getResources().getConfiguration().locale.getLanguage();
        
        // Fallback: if language is not supported, set it to english
        if(!ArrayUtils.contains(Conf.LANGUAGES_SUPPORTED, languageSetting)) {
        	languageSetting = "en";
        }
        
        //TODO: languageSetting entfernen?
        this.creator = DEFAULT_USERNAME + "_" + languageSetting + "_" + unitsystemSetting;
        this.modifier = creator;
    }
    
    protected ContentValues createContentValues() {
    			
    	// each content value should have the ID if it is already set 
    	// that should overwrite the existing row
    	ContentValues values = new ContentValues();
    	
    	// On update, _id is rewritten with its own value. On insert the key is left out, so SQLite
    	// assigns it.
    	if(this.id != 0) {
    		values.put("_id", this.id);
    	}
    	
    	return values;
    }
    
    protected void writeValuesToDb(ContentValues values) {
		SQLiteDatabase db = barDb.getWritableDatabase();
        db.beginTransaction();
        try {
        	// if the id is not present, the opject is new
	        if(this.id == 0) {
	        	values = this.setCreated(values);
	        	// The returned row id becomes this object's id, so a second save() on the same
	        	// object takes the update branch.
	        	this.id = db.insert(this.tableName, null, values);
	        } else {
	    		values = this.setModified(values);
	        	db.update(
	        		this.tableName,
	        		values,
	        		"_id = ?",
	        		new String[] {String.valueOf(this.id)}
	        	);
	        }
            
	        // Without this call, endTransaction() rolls the write back. When a caller has already
	        // opened a transaction, this one is nested inside it.
	        db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
        }
    }
    
    private ContentValues setCreated(ContentValues cv) {
    	cv.put("creator", this.creator);
    	cv.put("created", System.currentTimeMillis());
    	return cv;
    }
    private ContentValues setModified(ContentValues cv) {
    	cv.put("modifier", this.modifier);
    	cv.put("modified", System.currentTimeMillis());
    	return cv;
    }

    public long getId() {
        return this.id;
    }
    
    protected void setId(long id) {
    	this.id = id;
    }

    public String getCreator() {
        return this.creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreated() {
        return this.created;
    }
    
    public void setCreated(long created) {
    	this.created = created;
    }

    public String getModifier() {
        return this.modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public long getModified() {
        return this.modified;
    }
    
    public void setModified(long modified) {
    	this.modified = modified;
    }
   
}
