/*
 * Recipe rows are loaded, saved and deleted here, along with the link rows that tie a recipe to
 * ingredients. Loading goes through the cursor constructor, which reads one row and closes the
 * cursor. Saving writes only non-null fields, through Persistable. The ingredient link methods
 * each run inside a transaction and call save() within it, so the link change and the recipe's
 * modified stamp commit or roll back together. View counting only changes the field; the change
 * reaches the database on the next save().
 */
package baem.barmanager.model.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import baem.barmanager.exceptions.UpdateRowException;
import baem.barmanager.model.bo.interfaces.IRecipe;
import baem.barmanager.model.db.BarManagerDatabase;

public class Recipe extends Persistable implements IRecipe {

	private static final String TAG = Recipe.class.getSimpleName();

	private String description;
	/**
	 * This field is read from the cursor but never written by save(), so it reflects the loaded
	 * row only.
	 */
	private String categoryTitle;
	private Long category;
	private String title;
	private Float rating;
	private Long basicTaste;
	private Long alcoholStrength;
	private Long consistency;
	private Long glass;
	private Long views;
	private Long lastView;

    protected Recipe(BarManagerDatabase barDb) {
		super(barDb, "recipes");
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first. getColumnIndexOrThrow throws if the query lacks any of these columns, including
	 * categoryTitle. ModelFactory relies on this constructor to close the cursor for a found
	 * recipe.
	 */
	protected Recipe(BarManagerDatabase barDb, Cursor recipeCursor) {
        super(barDb, "recipes");

        this.setId(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("_id")));
        this.setViews(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("views")));
        this.setTitle(recipeCursor.getString(recipeCursor.getColumnIndexOrThrow("title")));
        this.setCategory(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("category")));
        this.setCategoryTitle(recipeCursor.getString(recipeCursor.getColumnIndexOrThrow("categoryTitle")));
        this.setRating(recipeCursor.getFloat(recipeCursor.getColumnIndexOrThrow("rating")));
        this.setDescription(recipeCursor.getString(recipeCursor.getColumnIndexOrThrow("description")));
        this.setGlass(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("glass")));
        this.setBasicTaste(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("basic_taste")));
        this.setConsistency(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("consistency")));
        this.setAlcoholStrength(recipeCursor.getLong(recipeCursor.getColumnIndexOrThrow("alcohol_strength")));

        recipeCursor.close();
    }

	/**
	 * Save the current recipe to the DB
	 */
    @Override
    public long save() {
			
			// each content value should have the ID if it is already set 
			// that should overwrite the recipe
            ContentValues cv = super.createContentValues();
                        
            // overwrite the existing values
            if(this.title != null) {
                cv.put("title", this.title);
            }
            
            if(this.description != null) {
                cv.put("description", this.description);
            }
            
            if(this.rating != null) {
                cv.put("rating", this.rating);
            }
            
            if(this.basicTaste != null) {
                cv.put("basic_taste", this.basicTaste);
            }
    
            if(this.alcoholStrength != null) {
                cv.put("alcohol_strength", this.alcoholStrength);
            }
            
            if(this.consistency != null) {
                cv.put("consistency", this.consistency);
            }
            
            if(this.glass != null) {
                cv.put("glass", this.glass);
            }
            
            if(this.views != null) {
                cv.put("views", this.views);
            }
            
            if(this.lastView != null) {
                cv.put("last_view", this.lastView);
            }
            
            if(this.category != null) {
                cv.put("category", this.category);
            }
            
            // For a recipe from existingRecipeById, every loaded column is written back, while
            // last_view is written only if set on the object. A recipe from newRecipe(title)
            // inserts just the title plus the creator columns.
            super.writeValuesToDb(cv);
            return this.id;
    }
    
    /**
     * Deletes rows in the database which are related to this recipe:
     * 
     *  - recipes
     *  - recipesToIngredients  
     *  - recipesToSets
     *  - recipesToTags
     * 
     * @return the number of deleted recipes
     */
    public int delete() {
    	SQLiteDatabase db = this.barDb.getWritableDatabase();
    	
    	db.beginTransaction();
    	int countOfDeletedRecipes;
    	try {
	    	// Link rows in the three join tables go first and the recipe row last, all in one
	    	// transaction, so a failure part-way leaves nothing removed. The return value counts
	    	// only recipe rows and is 0 if no recipe had this id.
	    	String[] wrappedIdOfCurrentObject = {Long.toString(this.id)};
	    	db.delete("recipesToIngredients", "id_recipe = ?", wrappedIdOfCurrentObject);
	    	db.delete("recipesToSets", "id_recipe = ?", wrappedIdOfCurrentObject);
	    	db.delete("recipesToTags", "id_recipe = ?", wrappedIdOfCurrentObject);
	    	countOfDeletedRecipes = db.delete(
	    		"recipes", 
	    		"_id = ?", wrappedIdOfCurrentObject);
    	
    		db.setTransactionSuccessful();
    	} finally {
    		db.endTransaction();
    	}
    	return countOfDeletedRecipes;
    }

	/**
	 * Adds a link between the given ingredient and this recipe and returns its unique identifier.
	 */
    public long addIngredient(
    		long ingredientId,
    		Float amount,
    		Long unitId
		) {
        ContentValues cv = new ContentValues();
        cv.put("id_recipe", this.id);
        cv.put("id_ingredient", ingredientId);
        // A missing amount or unit is stored as 0 rather than NULL. For example, addIngredient(7,
        // null, null) inserts amount 0 and unit 0.
        cv.put("amount", amount == null ? 0 : amount);
        cv.put("unit", unitId == null ? 0 : unitId);
        
        SQLiteDatabase db = this.barDb.getWritableDatabase();
        db.beginTransaction();
        long idOfNewRecipeToIngredient;
        try {
	        idOfNewRecipeToIngredient =  db.insert("recipesToIngredients", null, cv);
	        // save() opens its own transaction nested in this one, so the link insert and the
	        // recipe update commit together. If save() throws, the finally block ends the outer
	        // transaction without success and the insert is rolled back.
	        this.save();
            db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
        }
		return idOfNewRecipeToIngredient;

    }
    
    public int updateIngredient(
    		long ingredientId,
    		Float amount,
    		Long unitId
		) throws UpdateRowException {
        ContentValues cv = new ContentValues();
        // Only the arguments given are changed; passing null for amount keeps the stored amount.
        if(amount != null) {
            cv.put("amount", amount);
        }
        if(unitId != null) {
            cv.put("unit", unitId);
        }
        
        SQLiteDatabase db = this.barDb.getWritableDatabase();
        db.beginTransaction();
        int countOfUpdatedItems;
        try {
    	    String[] wrappedArgs = {String.valueOf(this.id), String.valueOf(ingredientId)};
	        countOfUpdatedItems =  db.update(
				"recipesToIngredients",
				cv,
				"id_recipe = ? AND id_ingredient = ?",
				wrappedArgs
			);
	        this.save();
            db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
        }
        
        // This check runs after the commit, so when no link matched, the recipe save has already
        // been written before the exception reaches the caller. For example, updateIngredient(7,
        // 2.5f, null) with no link to ingredient 7 throws UpdateRowException.
        if(countOfUpdatedItems == 0 && (amount != null || unitId != null)) {
        	throw new UpdateRowException("There was tried to update a row that does not exist!");
        }
        
        return countOfUpdatedItems;
    }
    
    public int deleteIngredient(
    		long ingredientId 
		) {
        SQLiteDatabase db = this.barDb.getWritableDatabase();

        db.beginTransaction();
        int countOfDeletedLinks;
        try {
			String[] wrappedIds = {Long.toString(this.id), Long.toString(ingredientId)};
			// Removes every link row for this pair.
			countOfDeletedLinks = db.delete(
					"recipesToIngredients", 
					"id_recipe = ? AND id_ingredient = ?", 
					wrappedIds);
						
	        this.save();
            
            db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
        }
		// Unlike updateIngredient, finding no link is not an error here; the method returns 0.
		return countOfDeletedLinks;
	}

    /**
     * returns the views of the recipe before this action
     * 
     */
    public long incViews() {
    	// For example, views of 5 gives a return of 5 and leaves the field at 6. The database
    	// keeps 5 until save() runs.
    	long viewBeforeInc = this.views;
    	this.views += 1;
    	return viewBeforeInc;
    }


	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategoryTitle() {
		return this.categoryTitle;
	}
	
	public void setCategoryTitle(String title) {
		this.categoryTitle = title;
	}

	public long getCategory() {
		return category;
	}

	public void setCategory(long category) {
		this.category = category;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public long getBasicTaste() {
		return basicTaste;
	}

	public void setBasicTaste(long basicTaste) {
		this.basicTaste = basicTaste;
	}

	public long getAlcoholStrength() {
		return alcoholStrength;
	}

	public void setAlcoholStrength(long alcoholStrength) {
		this.alcoholStrength = alcoholStrength;
	}

	public long getConsistency() {
		return consistency;
	}

	public void setConsistency(long consistency) {
		this.consistency = consistency;
	}

	public long getGlass() {
		return glass;
	}

	public void setGlass(long glass) {
		this.glass = glass;
	}

	/**
	 * returns the current views
	 * 
	 */
	public long getViews() {
		return this.views;
	}
	
	public void setViews(long views) {
		this.views = views;
	}

	public long getLastView() {
		return this.lastView;
	}

	public void setLastView(long timestamp) {
        this.lastView = timestamp;
	}

    /**
     * Last view will be set, to the current point of time.
     */
	public void setLastView() {
		// Stored as milliseconds since the epoch and written to last_view on the next save().
		this.lastView = System.currentTimeMillis();
	}
}
