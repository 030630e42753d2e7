package baem.barmanager.model.db;

import java.util.List;

/**
 * Gson target for a file written by ExporterActivity. Each list holds the rows of the table with
 * the same name in BarManagerDatabase.TABLE_NAMES, and each field of a row is named like its
 * column, so Gson maps them without annotations. The "dbVersion" entry of the file is not read.
 * 
 * @see ExporterActivity
 * @see BarManagerDatabase#importAllData(DBWrapper)
 */
public class DBWrapper {

	private List<WrappedCategory> category;
	private List<WrappedGlasses> glasses;
	private List<WrappedUnits> units;
	private List<WrappedIngredient> ingredients;
	private List<WrappedRecipe> recipes;
	private List<WrappedRecipesToIngredients> recipesToIngredients;
	private List<WrappedRecipesToSets> recipesToSets;
	private List<WrappedSet> sets;

	/**
	 * A table missing from the file leaves its list null.
	 */
	public List<WrappedCategory> getCategory() {
		return this.category;
	}

	public List<WrappedGlasses> getGlasses() {
		return this.glasses;
	}

	public List<WrappedUnits> getUnits() {
		return this.units;
	}

	public List<WrappedIngredient> getIngredients() {
		return this.ingredients;
	}

	public List<WrappedRecipe> getRecipes() {
		return this.recipes;
	}

	public List<WrappedRecipesToIngredients> getRecipesToIngredients() {
		return this.recipesToIngredients;
	}

	public List<WrappedRecipesToSets> getRecipesToSets() {
		return this.recipesToSets;
	}

	public List<WrappedSet> getSets() {
		return this.sets;
	}

	/*
	 * The exporter writes rating, amount and factor with getFloat as JSON numbers, and every other
	 * column with getString as a JSON string. So those three are doubles and all others are
	 * Strings, which keeps a NULL column NULL: InsertHelper.bind(int, String) binds null as NULL,
	 * and the INTEGER columns convert a numeric string back to a number.
	 */

	/** Row of the table <code>category</code>. */
	public static class WrappedCategory {
		private String _id;
		private String title;

		public String get_id() {
			return this._id;
		}

		public String getTitle() {
			return this.title;
		}
	}

	/** Row of the table <code>glasses</code>. */
	public static class WrappedGlasses {
		private String _id;
		private String title;
		private String drawable;

		public String get_id() {
			return this._id;
		}

		public String getTitle() {
			return this.title;
		}

		public String getDrawable() {
			return this.drawable;
		}
	}

	/** Row of the table <code>units</code>. */
	public static class WrappedUnits {
		private String _id;
		private String title;
		private double factor;

		public String get_id() {
			return this._id;
		}

		public String getTitle() {
			return this.title;
		}

		public double getFactor() {
			return this.factor;
		}
	}

	/** Row of the table <code>ingredients</code>. */
	public static class WrappedIngredient {
		private String _id;
		private String title;
		private String alcoholic;
		private String available;
		private String modifier;
		private String modified;
		private String creator;
		private String created;
		private String deleted;

		public String get_id() {
			return this._id;
		}

		public String getTitle() {
			return this.title;
		}

		public String getAlcoholic() {
			return this.alcoholic;
		}

		public String getAvailable() {
			return this.available;
		}

		public String getModifier() {
			return this.modifier;
		}

		public String getModified() {
			return this.modified;
		}

		public String getCreator() {
			return this.creator;
		}

		public String getCreated() {
			return this.created;
		}

		public String getDeleted() {
			return this.deleted;
		}
	}

	/** Row of the table <code>recipes</code>. */
	public static class WrappedRecipe {
		private String _id;
		private String title;
		private String description;
		private String category;
		private double rating;
		private String basic_taste;
		private String alcohol_strength;
		private String consistency;
		private String glass;
		private String views;
		private String last_view;
		private String modifier;
		private String modified;
		private String creator;
		private String created;

		public String get_id() {
			return this._id;
		}

		public String getTitle() {
			return this.title;
		}

		public String getDescription() {
			return this.description;
		}

		public String getCategory() {
			return this.category;
		}

		public double getRating() {
			return this.rating;
		}

		public String getBasic_taste() {
			return this.basic_taste;
		}

		public String getAlcohol_strength() {
			return this.alcohol_strength;
		}

		public String getConsistency() {
			return this.consistency;
		}

		public String getGlass() {
			return this.glass;
		}

		public String getViews() {
			return this.views;
		}

		public String getLast_view() {
			return this.last_view;
		}

		public String getModifier() {
			return this.modifier;
		}

		public String getModified() {
			return this.modified;
		}

		public String getCreator() {
			return this.creator;
		}

		public String getCreated() {
			return this.created;
		}
	}

	/** Row of the table <code>recipesToIngredients</code>. */
	public static class WrappedRecipesToIngredients {
		private String _id;
		private String id_recipe;
		private String id_ingredient;
		private double amount;
		private String unit;

		public String get_id() {
			return this._id;
		}

		public String getId_recipe() {
			return this.id_recipe;
		}

		public String getId_ingredient() {
			return this.id_ingredient;
		}

		public double getAmount() {
			return this.amount;
		}

		public String getUnit() {
			return this.unit;
		}
	}

	/** Row of the table <code>recipesToSets</code>. */
	public static class WrappedRecipesToSets {
		private String _id;
		private String id_recipe;
		private String id_set;

		public String get_id() {
			return this._id;
		}

		public String getId_recipe() {
			return this.id_recipe;
		}

		public String getId_set() {
			return this.id_set;
		}
	}

	/** Row of the table <code>sets</code>. */
	public static class WrappedSet {
		private String _id;
		private String title;
		private String modifier;
		private String modified;
		private String creator;
		private String created;

		public String get_id() {
			return this._id;
		}

		public String getTitle() {
			return this.title;
		}

		public String getModifier() {
			return this.modifier;
		}

		public String getModified() {
			return this.modified;
		}

		public String getCreator() {
			return this.creator;
		}

		public String getCreated() {
			return this.created;
		}
	}

}
