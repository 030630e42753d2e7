package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>RecipesToIngredients</code>.
 */
public interface IRecipesToIngredients extends IPersistable {
	
	/** Tabellenname. */
	public static final String TABLE_NAME = "recipesToIngredients";

	/** Felder der Tabelle <code>recipesToIngredients</code>. */
	public static final String ID_RECIPE = "id_recipe";
	/**
	 * UNIQUE(id_recipe, id_ingredient) allows an ingredient at most once per recipe. A second row
	 * for the same pair conflicts.
	 */
	public static final String ID_INGREDIENT = "id_ingredient";
	/**
	 * NUMERIC, and summed per ingredient across a set in CursorFactory.
	 */
	public static final String AMOUNT = "amount";
	/**
	 * Holds a units _id. The ingredients-by-recipe query inner joins on it, so a row whose unit
	 * matches no units row is left out.
	 */
	public static final String UNIT = "unit";
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, ID_RECIPE, ID_INGREDIENT, AMOUNT, UNIT};
	
	/*
	 *  erzeugt eine Tabelle RecipesToIngredients mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	id_recipe    -  INTEGER      - 
	 *	id_ingredient-  INTEGER      - 
	 *	amount       -  NUMERIC      - 
	 *	unit         -  INTEGER      - 
	 */
	  /** SQL-Statement um die RecipesToIngredients-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ID_RECIPE + " INTEGER, "
			+ ID_INGREDIENT + " INTEGER, "
			+ AMOUNT + " NUMERIC, "
			+ UNIT + " INTEGER, "
			+ "UNIQUE(" + ID_RECIPE + ", " + ID_INGREDIENT + ")"
			+ ");";
	  /** SQL-Statement um RecipesToIngredients-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
