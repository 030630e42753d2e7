/*
 * Ingredient rows in the ingredients table are built, saved and soft-deleted here, using the
 * insert-or-update logic inherited from Persistable. Each instance writes only the fields that are
 * set. Two static methods change the available flag on all rows at once and need no instance.
 */
package baem.barmanager.model.bo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import baem.barmanager.model.bo.interfaces.IIngredient;
import baem.barmanager.model.db.BarManagerDatabase;

public class Ingredient extends Persistable implements IIngredient {
	private String title;
	private Long alcoholic;
	private Long available;
	private Long alcoholStrength;
	private int deleted;
	
	protected Ingredient(BarManagerDatabase barDb) {
		super(barDb, "ingredients");
	}

    @Override
	public long save() {
		// Starts with _id when the ingredient already has one, so the write below updates that
		// row. Null fields are left out and keep their stored column values.
		ContentValues values = super.createContentValues();

		if(title != null) {
			values.put("title", title);
		}

		if(alcoholic != null) {
			values.put("alcoholic", alcoholic);
		}

		if(available != null) {
			values.put("available", available);
		}

		super.writeValuesToDb(values);
		return this.getId();
    }

    /**
     * Does not really delete an ingredient from database, but does set the ingredient as deleted.
     */
	public long delete() {
		// Only the deleted flag and, for a saved ingredient, its _id go into the update, so the
		// other columns keep their stored values. An ingredient whose id is still 0 is inserted as
		// a new row instead.
		ContentValues values = super.createContentValues();
		values.put("deleted", 1);
		super.writeValuesToDb(values);
		return this.getId();
	}
    
    public static int activateAll(BarManagerDatabase barDb) {
        SQLiteDatabase db = barDb.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        // SQLite stores the Boolean as 1. The returned count is the number of rows changed,
        // including rows marked deleted.
        cv.put("available", true);
        // no where clause: update all ingredients
        return db.update("ingredients", cv, null, null);
    }
    
    public static int deactivateAll(BarManagerDatabase barDb) {
        SQLiteDatabase db = barDb.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("available", false);
        // no where clause: update all ingredients
        return db.update("ingredients", cv, null, null);
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getAlcoholic() {
		return alcoholic;
	}

	public void setAlcoholic(long alcoholic) {
		this.alcoholic = alcoholic;
	}

	public Long getAvailable() {
		return available;
	}

	public void setAvailable(long available) {
		this.available = available;
	}
    
    /**
     * Maps true to 1 and false to 0, matching the long values that the other setter takes.
     */
    public void setAvailable(Boolean available) {
        if(available) {
            this.available = 1L;
        } else {
            this.available = 0L;
        }
    }

    public Long getAlcoholStrength() {
        return alcoholStrength;
    }

    public void setAlcoholStrength(long alcoholStrength) {
        this.alcoholStrength = alcoholStrength;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int value) {
        this.deleted = value;
    }

    public void setDeleted(Boolean value) {
        if(value) {
            deleted = 1;
        } else {
            deleted = 0;
        }
    }
}
