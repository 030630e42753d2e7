package baem.barmanager.model.bo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import baem.barmanager.model.bo.interfaces.ISet;
import baem.barmanager.model.db.BarManagerDatabase;

/**
 * Maps a row of the "sets" table; membership lives in recipesToSets.
 */
public class Set extends Persistable implements ISet {

    private String title;

    protected Set(BarManagerDatabase barDb) {
        super(barDb, "sets");
    }

    /**
     * Stores the set object in the database. If it has an ID,
     * it will just be updated and no new creation will appear. 
     * 
     */
    @Override
    public long save() {
            
            // each content value should have the ID if it is already set 
            // that should overwrite the set
            ContentValues cv = super.createContentValues();
            
            // overwrite the existing values
            if(this.title != null) {
                cv.put("title", this.title);
            }
            
            super.writeValuesToDb(cv);
            return this.getId();
    }
    
    public int delete() {
        SQLiteDatabase db = this.barDb.getWritableDatabase();
        // Links go first, then the set row; without a transaction, a failure between the two
        // leaves the set row with its links gone. Returns the number of set rows removed.
        db.delete("recipesToSets", "id_set = ? ", new String[] {String.valueOf(this.id)});
        return db.delete("sets", "_id = ? ", new String[] {String.valueOf(this.id)});
    }
    
    public long addRecipe(long recipeId) {
        ContentValues cv = new ContentValues();
        cv.put("id_set", this.id);
        cv.put("id_recipe", recipeId);
        
        SQLiteDatabase db = this.barDb.getWritableDatabase();
        // Each call adds a new link row; insert returns -1 on error.
        return db.insert("recipesToSets", null, cv);
    }
    
    /**
     * Removes a recipe from this set
     * 
     */
    public int removeRecipe(long recipeId) {
        SQLiteDatabase db = this.barDb.getWritableDatabase();
        // Returns the number of link rows removed, 0 if the recipe was not in this set.
        return db.delete(
            "recipesToSets",
            "id_recipe = ? AND id_set = ? ",
            new String[] {String.valueOf(recipeId), String.valueOf(this.getId())}
        );
    }
    
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
