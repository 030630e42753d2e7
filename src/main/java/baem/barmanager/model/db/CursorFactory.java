package baem.barmanager.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import baem.barmanager.model.bo.interfaces.ICategory;
import baem.barmanager.model.bo.interfaces.IGlasses;
import baem.barmanager.model.bo.interfaces.IIngredient;
import baem.barmanager.model.bo.interfaces.IRecipe;
import baem.barmanager.model.bo.interfaces.IRecipesToIngredients;
import baem.barmanager.model.bo.interfaces.IRecipesToSets;
import baem.barmanager.model.bo.interfaces.ISet;
import baem.barmanager.model.bo.interfaces.IUnits;
import baem.barmanager.util.SortUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Stellt Cursor aus der Datenbank bereit.
 */
public class CursorFactory {

	/** Subquery: schließt Rezepte aus, die eine nicht verfügbare Zutat enthalten. */
	private static final String BARFILTER_SQL = " "
			+ IRecipe.TABLE_NAME + "." + IRecipe.ID
			+ " NOT IN ("
			+ "  SELECT DISTINCT r." + IRecipe.ID
			+ " FROM " + IRecipe.TABLE_NAME + " r, "
			+ IRecipesToIngredients.TABLE_NAME + " r2i, "
			+ IIngredient.TABLE_NAME + " i "
			+ "WHERE r." + IRecipe.ID + " = r2i." + IRecipesToIngredients.ID_RECIPE
			+ " AND r2i." + IRecipesToIngredients.ID_INGREDIENT + " = i." + IIngredient.ID
			+ " AND i." + IIngredient.AVAILABLE + " = 0 " + ") ";

	/**
	 * Both start with a space so they can be appended directly to a column name, e.g. _id + ASC
	 * gives "_id ASC".
	 */
	public static final String ORDER_DIRECTION_ASC = " ASC";
	public static final String ORDER_DIRECTION_DESC = " DESC";

	/** Datenbankadapter, Basis aller Operationen. */
	private SQLiteOpenHelper barDb;

	/**
	 * Standardkonstruktor (wir mit SQLiteOpenHelper initialisiert).
	 * 
	 * @param barDb
	 */
	public CursorFactory(SQLiteOpenHelper barDb) {
		super();
		// Only the helper is kept. Every query calls getReadableDatabase anew, and the caller must
		// close each returned cursor.
		this.barDb = barDb;
	}

	/**
	 * Fragt ohne Einschränkungen die Rezepte aus der DB ab.
	 * 
	 * @return Cursor, der alle Rezepte enthält.
	 */
	public Cursor createAllRecipesCursor() {
		// No projection, no filter and no order: all columns of all recipes, in whatever order the
		// database returns them.
		return createAllRecipesCursor(null, null, null);
	}


	/**
	 * Fragt die Rezepte aus der DB ab und beschränkt den Cursor auf 
	 * Spalteninformation.
	 * 
	 * @param recipeColumns Auszulesende Spalten.
	 * @param orderBy SortUtil.
	 * @param searchQuery Suchstring zum Einschränken der Ergebnisse.
	 * @return Cursor, der alle Rezepte mit den ausgewählten Spalten enthält.
	 */
	public Cursor createAllRecipesCursor(String[] recipeColumns,
			SortUtil orderBy, String searchQuery) {

		// A null selection and null args mean no WHERE clause.
		String selection = null;
		String[] selectionArgs = null;

		// Whitespace-only input counts as no search. The term is trimmed and wrapped in %, and
		// LIKE ignores ASCII case, so "gin " matches "Pink Gin Fizz". A % or _ typed by the user
		// also acts as a wildcard.
		if (StringUtils.isNotBlank(searchQuery)) {
			selection = IRecipe.TITLE + " LIKE ?";
			selectionArgs = new String[] { "%" + searchQuery.trim() + "%" };
		}

		// order
		String order = null;
		// Without a SortUtil the order is undefined.
		if (orderBy != null)
			order = orderBy.getOrderString();

		return barDb.getReadableDatabase().query(
				IRecipe.TABLE_NAME, recipeColumns, selection, selectionArgs, null,
				null, order);
	}


	/**
	 * Führt die Tastefilter Abfrage in der SQlite DB durch.
	 * 
	 * @param alcoholicStrength Alkoholgehalt, 0 = beliebig.
	 * @param basicTaste Grundgeschmack, 0 = beliebig.
	 * @param constistency Konsistenz, 0 = beliebig.
	 * @param orderBy Sortierung.
	 * @param searchQuery Suchstring für Rezept- oder Zutatentitel.
	 * @param isBarfilter nur Rezepte mit verfügbaren Zutaten.
	 * @param setId Set-ID, 0 = alle Sets.
	 * @return Cursor über die gefilterten Rezepte.
	 */
	public Cursor createTastefilterThreeRecipesCursor(long alcoholicStrength,
			long basicTaste, long constistency, SortUtil orderBy,
			String searchQuery, boolean isBarfilter, long setId) {

		String sqlRecipeBySetQuery = "";
		String select = "SELECT " + IRecipe.TABLE_NAME + ".* ";
		String where = "";
		String join = "";
		String barfiltering = "";
		String orderStr = "";
		String selection1 = "";
		String selection2 = "";
		String selection3 = "";
		String[] selectionArgs = null;

		String group = "";

		// setId goes into the SQL as a number literal instead of a ? placeholder. As a long it
		// needs no quoting. The inner JOIN gives one row per set link of the recipe.
		if (setId != 0) {
			where += " AND " + IRecipesToSets.TABLE_NAME + "."
					+ IRecipesToSets.ID_SET + " = " + setId;

			join += " JOIN " + IRecipesToSets.TABLE_NAME + " ON "
					+ IRecipe.TABLE_NAME + "." + IRecipe.ID + " = "
					+ IRecipesToSets.TABLE_NAME + "."
					+ IRecipesToSets.ID_RECIPE + " ";

		}// setId
		// A recipe matches if its title or any one of its ingredient titles matches. Both
		// placeholders get the same pattern, in the order of the two ? here.
		if (!StringUtils.isBlank(searchQuery)) {
			where += " AND ( " + IRecipe.TABLE_NAME + "." + IRecipe.TITLE
					+ " LIKE ? " + "OR "
					+ IRecipe.TABLE_NAME + "." + IRecipe.ID + " IN (SELECT r2i." + IRecipesToIngredients.ID_RECIPE
					+ " FROM " + IRecipesToIngredients.TABLE_NAME + " r2i, " + IIngredient.TABLE_NAME + " i"
					+ " WHERE r2i." + IRecipesToIngredients.ID_INGREDIENT + " = i." + IIngredient.ID
					+ " AND i." + IIngredient.TITLE + " LIKE ? " + "))  ";
			String likeQuery = "%" + searchQuery.trim() + "%";
			selectionArgs = new String[] { likeQuery, likeQuery };

		}// query
		// BARFILTER_SQL drops every recipe with at least one ingredient whose available is 0.
		// Recipes without ingredients stay in.
		if (isBarfilter) {

			// Subquery für den Barfilter
			barfiltering = " AND " + BARFILTER_SQL;

		}// barfilter
		join += " LEFT OUTER JOIN " + IRecipesToIngredients.TABLE_NAME + " "
				+ "ON " + IRecipe.TABLE_NAME + "." + IRecipe.ID + " = "
				+ IRecipesToIngredients.TABLE_NAME + "." // join TTI und recipes
				+ IRecipesToIngredients.ID_RECIPE + " " 
				+ " LEFT OUTER JOIN " 
				+ IIngredient.TABLE_NAME + " "
				+ "ON " + IIngredient.TABLE_NAME + "."// join TTI und ingridient
				+ IIngredient.ID + " = " + IRecipesToIngredients.TABLE_NAME + "."
				+ IRecipesToIngredients.ID_INGREDIENT + " ";

		// The LEFT joins produce one row per ingredient, or one row of NULLs if there are none.
		// Grouping by recipe id folds these back into one row. Example: available values 1, 1, 0
		// give barfilter 0.67, and no ingredients gives NULL.
		group = " GROUP BY " + IRecipe.TABLE_NAME + "." + IRecipe.ID + " ";

		// errechnet den Durchschnitt von Available über die "join TTI und
		// recipes",
		// wenn in dieser Liste alle Zutaten = 1 sind, ist avg = 1, dh. die sind
		// alle verfügbar
		select += ", avg(" + IIngredient.TABLE_NAME + "." + IIngredient.AVAILABLE
				+ ") as " + IRecipe.BARFILTER + " ";

		// Geschmacksfilter, nur bei gesetztem Wert
		if (basicTaste > 0)
			selection1 = " AND basic_taste = " + basicTaste;
		// Here any non-zero value filters, negative ones included, while taste and consistency
		// filter only above 0.
		if (alcoholicStrength != 0)
			selection2 = " AND alcohol_strength = " + alcoholicStrength;
		if (constistency > 0)
			selection3 = " AND consistency = " + constistency;

		where = selection1 + selection2 + selection3 + barfiltering + where;

		// orderBy must not be null here, unlike in createAllRecipesCursor. Its raw string is
		// appended directly after the GROUP BY clause.
		orderStr = orderBy.getRawOrderString();
		// Every where fragment starts with " AND ", so WHERE 1=1 lets any subset of them, or none,
		// be appended.
		sqlRecipeBySetQuery = select + " FROM " + IRecipe.TABLE_NAME + " " + join
				+ " WHERE 1=1 " + where + group + orderStr;

		// selectionArgs stays null without a search, which matches the absence of ? in the SQL
		// then.
		return barDb.getReadableDatabase().rawQuery(sqlRecipeBySetQuery, selectionArgs);

	}

	/**
	 * Gibt einen Cursor mit allen Infos zum Rezept mit der angegebenen ID
	 * zurück.
	 * 
	 * @param id ID des Rezepts.
	 * @return Recipe-by-ID-Cursor.
	 */
	public Cursor createRecipeByIdCursor(long id) {
		// _id and title exist in both tables, so they are qualified with r. and aliased back to
		// their plain names. The other recipe columns exist only in recipes. Because of the inner
		// join, a recipe whose category matches no row gives an empty cursor.
		String sqlRecipeQuery = "SELECT r."
				+ IRecipe.ID + " AS " + IRecipe.ID + ", r."
				+ IRecipe.TITLE + " AS " + IRecipe.TITLE + ", r."
				+ IRecipe.DESCRIPTION + " AS "
				+ IRecipe.DESCRIPTION + ", "
				+ IRecipe.GLASS + ", " + IRecipe.RATING + ", " + IRecipe.VIEWS
				+ ", " + IRecipe.CATEGORY + ", " + IRecipe.CONSISTENCY + ", "
				+ IRecipe.ALCOHOL_STRENGTH + ", " + IRecipe.BASIC_TASTE + ",  "
				+ IRecipe.LAST_VIEW + ", "

				// Titel der Kategorie
				+ "c." + ICategory.TITLE + " AS "
				+ IRecipe.CATEGORY_TITLE

				+ " FROM " + IRecipe.TABLE_NAME + " r, " + ICategory.TABLE_NAME + " c "

				+ "WHERE r." + IRecipe.ID + " = ? " +

				"AND r." + IRecipe.CATEGORY
				+ " = c." + ICategory.ID;

		return barDb.getReadableDatabase().rawQuery(sqlRecipeQuery,
				new String[] { String.valueOf(id) });
	}

	/**
	 * Nimmt ein zufälliges Rezept aus der Rezept-Datenbank.
	 * 
	 * @return zufälliger Datensatz.
	 */
	public Cursor createRandomRecipeCursor() {
		// LIMIT 1 returns one row, or none if no recipe has a matching category. Each call may
		// return a different recipe.
		String sqlRecipeQuery = "SELECT "
				// d.h. alle Spalten
				+ "r." + IRecipe.ID + " AS " + IRecipe.ID
				+ ", r." + IRecipe.TITLE + " AS "
				+ IRecipe.TITLE + ", r."
				+ IRecipe.DESCRIPTION + " AS " + IRecipe.DESCRIPTION + ", "
				+ IRecipe.GLASS + ", "
				+ IRecipe.RATING + ", " + IRecipe.VIEWS + ", "
				+ IRecipe.CATEGORY + ", " + IRecipe.CONSISTENCY + ", "
				+ IRecipe.ALCOHOL_STRENGTH + ", " + IRecipe.BASIC_TASTE
				+ ",  " + IRecipe.LAST_VIEW + ", "

				// Titel der Kategorie
				+ "c." + ICategory.TITLE + " AS "
				+ IRecipe.CATEGORY_TITLE

				// die Tabellen
				+ " FROM " + IRecipe.TABLE_NAME + " r, " + ICategory.TABLE_NAME
				+ " c " 
				// Merge Tabellen
				+ "WHERE r." + IRecipe.CATEGORY
				+ " = c." + ICategory.ID
				// zufälig order
				+ " ORDER BY random()" 
				// immer ein Ergebnis / ein Rezept zurückgeben
				+ " LIMIT 1";

		return barDb.getReadableDatabase().rawQuery(sqlRecipeQuery, null);
	}

	/**
	 * Nimmt das erste Rezept aus der Rezept-Datenbank.
	 * 
	 * @return erste Datensatz.
	 */
	public Cursor createFristRecipeCursor() {
		// Titles sort in SQLite's default BINARY collation, so "Zombie" comes before "daiquiri".
		String sqlRecipeQuery = "SELECT "
				//d.h. alle Spalten
				+ "r." + IRecipe.ID + " AS " + IRecipe.ID
				+ ", r." + IRecipe.TITLE + " AS "
				+ IRecipe.TITLE + ", r."
				+ IRecipe.DESCRIPTION + " AS " + IRecipe.DESCRIPTION + ", "
				+ IRecipe.GLASS + ", "
				+ IRecipe.RATING + ", " + IRecipe.VIEWS + ", "
				+ IRecipe.CATEGORY + ", " + IRecipe.CONSISTENCY + ", "
				+ IRecipe.ALCOHOL_STRENGTH + ", " + IRecipe.BASIC_TASTE
				+ ",  " + IRecipe.LAST_VIEW + ", "

				// Titel der Kategorie
				+ "c." + ICategory.TITLE + " AS "
				+ IRecipe.CATEGORY_TITLE 
				// die Tabellen
				+ " FROM " + IRecipe.TABLE_NAME + " r, " + ICategory.TABLE_NAME
				+ " c " 
				// Merge Tabellen
				+ "WHERE r." + IRecipe.CATEGORY
				+ " = c." + ICategory.ID
				// erste order
				+ " ORDER BY r." + IRecipe.TITLE
				// immer  ein Ergebnis
				+ " LIMIT 1";

		return barDb.getReadableDatabase().rawQuery(sqlRecipeQuery, null);
	}

	/**
	 * Gibt einen Cursor mit allen vorhandenen Infos zum Rezept mit der
	 * angegebenen ID zurück.
	 * 
	 * @param id ID des Rezepts.
	 * @param columns Anzuzeigende Spalten.
	 * @return Recipe-by-ID-Cursor.
	 */
	public Cursor createRecipeByIdCursor(long id, String[] columns) {
		// A plain lookup without the category join, so the recipe is returned even without a
		// category. Null columns return every column.
		return barDb.getReadableDatabase().query(IRecipe.TABLE_NAME, columns,
				IRecipe.ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);
	}

	/**
	 * Gibt einen Cursor mit allen Infos zu Zutaten des Rezepts mit der
	 * angegebenen ID zurück.
	 * 
	 * @param recipeId ID des Rezepts.
	 * @return Ingredients-for-recipe-Cursor.
	 */
	public Cursor createIngredientsByRecipeCursor(long recipeId) {
		// Inner joins with ingredients and units leave out link rows whose ingredient or unit is
		// missing. Logically deleted ingredients are still listed. ingredients._id comes back as
		// ingredientId, so the cursor has no _id column. In ORDER BY, title is the ingredient
		// title, since the unit title is aliased as unit.
		String sqlIngredientsQuery = "SELECT " + IIngredient.TABLE_NAME + "."
				+ IIngredient.ID + " AS ingredientId, " + IIngredient.TABLE_NAME
				+ "." + IIngredient.TITLE + " AS " + IIngredient.TITLE + ", "
				+ IRecipesToIngredients.TABLE_NAME + "."
				+ IRecipesToIngredients.AMOUNT + " AS " + IRecipesToIngredients.AMOUNT + ", "
				+ IUnits.TABLE_NAME + "." + IUnits.ID
				+ " AS unitId, " + IUnits.TABLE_NAME
				+ "." + IUnits.TITLE + " AS unit, "
				+ IIngredient.ALCOHOLIC + ", "
				+ IIngredient.AVAILABLE + " "

				+ "FROM " + IRecipesToIngredients.TABLE_NAME + ", " 
				+ IIngredient.TABLE_NAME+ ", " 
				+ IUnits.TABLE_NAME + " "
				
				+ "WHERE " + IRecipesToIngredients.TABLE_NAME
				+ "." + IRecipesToIngredients.ID_INGREDIENT + " = "
				+ IIngredient.TABLE_NAME + "." + IIngredient.ID + " " + "AND "
				
				+ IRecipesToIngredients.TABLE_NAME + "."
				+ IRecipesToIngredients.UNIT + " = " + IUnits.TABLE_NAME
				+ "." + IUnits.ID + " " + "AND " + IRecipesToIngredients.TABLE_NAME
				+ "." + IRecipesToIngredients.ID_RECIPE + " = ? "
				
				+ "ORDER BY alcoholic DESC, amount DESC, title ASC";

		return barDb.getReadableDatabase().rawQuery(sqlIngredientsQuery,
				new String[] { String.valueOf(recipeId) });
	}

	/**
	 * Gibt einen Cursor mit allen vorhandenen Infos zur Zutat mit der
	 * angegebenen ID zurück.
	 * 
	 * @param ingredientId ID der Zutat.
	 * @return Ingredient-by-ID-Cursor.
	 */
	public Cursor createIngredientByIdCursor(long ingredientId) {
		// Only these four columns are read. The audit and deleted fields are not returned.
		String[] INGREDIENT_COLS = new String[] { IIngredient.ID, IIngredient.TITLE,
				IIngredient.ALCOHOLIC, IIngredient.AVAILABLE };
		
		return barDb.getReadableDatabase().query(IIngredient.TABLE_NAME,
				INGREDIENT_COLS, IIngredient.ID + " = ?",
				new String[] { String.valueOf(ingredientId) }, null, null,
				null, null);
	}

	/**
	 * Liefert einen Cursor mit den Mengen der für ein Set benötigten Zutaten.
	 * 
	 * @param setId Set-ID.
	 * @return Cursor über Zutaten des angefragten Rezept-Sets.
	 */
	public Cursor createNecessaryIngredientsBySetCursor(long setId) {
		// Amounts from all recipes in the set are added per ingredient as stored, with no look at
		// the unit: 2 in one recipe and 4 in another give 6. Logically deleted ingredients are
		// left out. Unavailable ingredients (0) sort first.
		String sqlIngredientsQuery = "SELECT "
				
				+ "i." + IIngredient.ID
				+ " AS ingredientId, " 
				+ "i." + IIngredient.TITLE
				+ " AS " + IIngredient.TITLE + ", "
				+ "sum(ri." + IRecipesToIngredients.AMOUNT + ") "
				+ "AS " + IRecipesToIngredients.AMOUNT + ", "
				
				+ IIngredient.ALCOHOLIC + ", "
				+ IIngredient.AVAILABLE + " "
				
				+ "FROM " + IIngredient.TABLE_NAME + " i, "
				+ IRecipesToIngredients.TABLE_NAME + " ri, "
				+ IRecipesToSets.TABLE_NAME + " rs "
				
				+ "WHERE " 
				
				+ "i." + IIngredient.ID
				+ " = ri." + IRecipesToIngredients.ID_INGREDIENT + " "
				
				+ "AND rs." + IRecipesToSets.ID_RECIPE 
				+ " = ri." + IRecipesToIngredients.ID_RECIPE + " "
				
				// logisch gelöschte Zutaten ausschließen
				+ "AND "
				+ "i." + IIngredient.DELETED
				+ " = 0 "
				
				+ "AND " 
				+ "rs." 
				+ IRecipesToSets.ID_SET
				+ " = ? "

				+ "GROUP BY " 
				+ "i." + IIngredient.ID

				+ " ORDER BY available ASC, alcoholic DESC, amount DESC, title ASC";

		return barDb.getReadableDatabase().rawQuery(sqlIngredientsQuery,
				new String[] { String.valueOf(setId) });
	}

	/**
	 * Fragt die Zutaten aus der DB ab und beschränkt den Cursor auf 
	 * Spalteninformation.
	 * 
	 * @return Cursor, der alle Zutaten enthält.
	 */
	public Cursor createAllIngredientsCursor() {
		// Unlike the overload below, this one also returns logically deleted ingredients.
		return barDb.getReadableDatabase().query(
				IIngredient.TABLE_NAME, null, null, null, null, null,
				IIngredient.ID + ORDER_DIRECTION_ASC);
	}


	/**
	 * Fragt die Zutaten aus der DB ab und beschränkt den Cursor auf 
	 * Spalteninformation.
	 * 
	 * @param order SortUtil.
	 * @param searchQuery Suchstring zum Einschränken der Ergebnisse.
	 * @return Cursor, der alle Zutaten mit den ausgewählten Spalten enthält.
	 */
	public Cursor createAllIngredientsCursor(SortUtil order, String searchQuery) {

		String sql = "SELECT *  FROM " + IIngredient.TABLE_NAME + " WHERE " + IIngredient.DELETED
				+ " = 0 ";
		String[] selectionArgs = null;

		if (StringUtils.isNotBlank(searchQuery)) {
			sql += " AND " + IIngredient.TITLE + " LIKE ?";
			selectionArgs = new String[] { "%" + searchQuery.trim() + "%" };
		}

		// order must not be null. Its raw string is appended directly after the conditions.
		sql += order.getRawOrderString(); 
		
		return barDb.getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Liefert einen Cursor mit den Sets.
	 * 
	 * @return Sets-Cursor.
	 */
	public Cursor createAllSetsCursor() {
		// All columns, no filter, sorted by title ascending through the null-order default.
		return createAllSetsCursor(null, null, null);
	}

	/**
	 * Liefert einen Cursor, der alle Sets enthält.
	 * 
	 * @param setColumns Zubenutzende Spalten.
	 * @param orderBy SortUtil über die Sortierung gehen soll.
	 * @param searchQuery Zeichenfolge über die gefiltert werden soll.
	 * @return Sets-Cursor.
	 */
	public Cursor createAllSetsCursor(String[] setColumns,
			SortUtil orderBy, String searchQuery) {

		String selection = null;
		String[] selectionArgs = null;

		if (StringUtils.isNotBlank(searchQuery)) {
			selection = ISet.TITLE + " LIKE ?";
			selectionArgs = new String[] { "%" + searchQuery.trim() + "%" };
		}

		// order
		String order = null;
		// ORDER_DIRECTION_ASC already begins with a space, which gives "title  ASC". SQLite
		// accepts the double space.
		if (orderBy == null)
			order = ISet.TITLE + " " + ORDER_DIRECTION_ASC;
		else
			order = orderBy.getOrderString();

		return barDb.getReadableDatabase().query(ISet.TABLE_NAME, setColumns,
				selection, selectionArgs, null, null, order);
	}

	/**
	 * Gibt einen Cursor mit allen Infos zum Set mit der angegebenen ID zurück.
	 * 
	 * @param setId ID des Sets.
	 * @return Set-By-ID-Cursor.
	 */
	public Cursor createSetByIdCursor(long setId) {
		// Only _id and title are read. The audit columns are left out.
		String[] SET_COLS = new String[] { ISet.ID, ISet.TITLE };

		return barDb.getReadableDatabase().query(ISet.TABLE_NAME, SET_COLS,
				ISet.ID + " = ?", new String[] { String.valueOf(setId) },
				null, null, null, null);
	}

	/**
	 * Liefert den Cursor über die Einheitentabelle.
	 * 
	 * @return Unit-Cursor.
	 */
	public Cursor createAllUnitsCursor() {

		// Sorted by _id, so a given position maps to the same row as long as the table is
		// unchanged.
		return barDb.getReadableDatabase().query(IUnits.TABLE_NAME, null, null,
				null, null, null, IUnits.ID + ORDER_DIRECTION_ASC);
	}

	/**
	 * Liefert den Cursor über die Kategorientabelle.
	 * 
	 * @return Category-Cursor.
	 */
	public Cursor createAllCategoriesCursor() {

		return barDb.getReadableDatabase().query(ICategory.TABLE_NAME, null,
				null, null, null, null, ICategory.TITLE + ORDER_DIRECTION_ASC);
	}

	/**
	 * Liefert den Cursor über die Glasstabelle.
	 * 
	 * @return Glasstable-Cursor.
	 */
	public Cursor createAllGlassesCursor() {

		return barDb.getReadableDatabase().query(IGlasses.TABLE_NAME, null, null,
				null, null, null, IGlasses.TITLE + ORDER_DIRECTION_ASC);
	}

	/**
	 * Liefert den Cursor über die Rezepte-zu-Zutaten-Tabelle.
	 * 
	 * @return RecipesToIngredients-Cursor.
	 */
	public Cursor createAllRecipesToIngredientsCursor() {
		return barDb.getReadableDatabase().query(
				IRecipesToIngredients.TABLE_NAME, null, null, null, null, null,
				IRecipesToIngredients.ID + ORDER_DIRECTION_ASC);
	}

	/**
	 * Liefert den Cursor über die Sets-zu-Rezepten-Tabelle.
	 * 
	 * @return RecipesToSets-Cursor.
	 */
	public Cursor createAllRecipesToSetsCursor() {
		return barDb.getReadableDatabase().query(IRecipesToSets.TABLE_NAME,
				null, null, null, null, null,
				IRecipesToSets.ID + ORDER_DIRECTION_ASC);
	}
}
