package baem.barmanager.model.bo;

import android.database.Cursor;
import android.util.Log;

import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;

/**
 * Use this factory when you want to play with cocktails or maybe sets.
 */

public class ModelFactory {
	private static final String TAG = ModelFactory.class.getSimpleName();
	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	/**
	 * Holds the cursor of the last lookup; a found recipe's constructor closes it, else the lookup
	 * closes it.
	 */
	private Cursor recipeCursor;

	/**
	 * Constructor for use in the creation of a ModelFactory
	 * 
	 * @param barDb
	 *            - A local BarManagerDatabase instance
	 */
	public ModelFactory(BarManagerDatabase barDb) {
		this.barDb = barDb;
		this.cursorFactory = new CursorFactory(barDb);
	}

	/**
	 * Creates a new recipe data object
	 * 
	 * @param title
	 *            The name of the recipe
	 * @return The created recipe
	 */
	public Recipe newRecipe(String title) {
		// The recipe keeps id 0 until save() inserts it.
		Recipe recipe = new Recipe(barDb);
		recipe.setTitle(title);
		return recipe;

	}

	/**
	 * 
	 * Creates a new recipe object
	 * 
	 * @param title
	 *            The title of the recipe
	 * @param description
	 *            Recipe description
	 * @param alcoholStrength
	 *            Value of how alcoholic a recipe is. (On a scale)
	 * @param basicTaste
	 * @param consistency
	 * @return The newly created recipe
	 */
	public Recipe newRecipe(String title, String description, long alcoholStrength, long basicTaste,
			long consistency) {
		Recipe recipe = new Recipe(barDb);
		recipe.setTitle(title);
		recipe.setDescription(description);
		recipe.setAlcoholStrength(alcoholStrength);
		recipe.setBasicTaste(basicTaste);
		recipe.setConsistency(consistency);
		return recipe;

	}

	/**
	 * Creates an existing recipe, based on the ID
	 * 
	 * @param id
	 *            The unique identifier of the item
	 * @return A recipe object, or null if none was found
	 */
	public Recipe existingRecipeById(long id) {
		// Returns null when no row has this id.
		this.recipeCursor = this.cursorFactory.createRecipeByIdCursor(id);
		// If a cursorResult exists
		if (recipeCursor.moveToFirst()) {
			return new Recipe(barDb, recipeCursor);
		} else {
			recipeCursor.close();
			Log.v(TAG, "Cocktail nicht gefunden. ID: " + id);
			return null;
		}
	}

	/**
	 * Creates the first recipe that comes from the database.
	 * 
	 * @return First recipe from databse
	 */
	public Recipe firstRecipe() {
		// Returns null when the recipes table is empty.
		this.recipeCursor = this.cursorFactory.createFristRecipeCursor();
		if (recipeCursor.moveToFirst()) {
			return new Recipe(barDb, recipeCursor);
		} else {
			recipeCursor.close();
			Log.v(TAG, "Kein Cocktail gefunden.");
			return null;
		}
	}

	/**
	 * Creates a recipe object from a randomly chosen database entry.
	 * 
	 * @return The new recipe obj
	 */
	public Recipe randomRecipe() {
		// Returns null when no row comes back.
		this.recipeCursor = this.cursorFactory.createRandomRecipeCursor();
		// If a cursorResult exists
		if (recipeCursor.moveToFirst()) {
			return new Recipe(barDb, recipeCursor);
		} else {
			recipeCursor.close();
			Log.v(TAG, "Cocktail nicht gefunden. RANDOM ");
			return null;
		}
	}

	/**
	 * Create a new Set object
	 * 
	 * @param title
	 *            The name of the set
	 */
	public Set newSet(String title) {
		Set set = new Set(barDb);
		set.setTitle(title);
		return set;
	}

	/**
	 * Creates a set object for an existing set
	 * 
	 * @param id
	 *            The id of the set
	 */
	public Set existingSetById(long id) {
		// No database read: only the id is set and the title stays null, so a save() rewrites just
		// the modifier stamp of that row.
		Set set = new Set(barDb);
		set.setId(id);
		return set;
	}
	
	public Ingredient existingIngredientById(long id) {
		// Same as existingSetById: nothing is read, and the fields other than id stay unset until
		// the caller sets them.
		Ingredient ingredient = new Ingredient(barDb);
		ingredient.setId(id);
		return ingredient;
	}
	
	
	
	public Ingredient newIngredient(String title) {
		Ingredient ingr = new Ingredient(barDb);
		ingr.setTitle(title);
		return ingr;
	}
}
