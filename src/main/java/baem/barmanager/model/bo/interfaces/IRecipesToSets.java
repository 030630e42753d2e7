package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>RecipesToSets</code>.
 */
public interface IRecipesToSets extends IPersistable {
	
	/** Tabellenname. */
	public static final String TABLE_NAME = "recipesToSets";

	/** Felder der Tabelle <code>recipesToSets</code>. */
	public static final String ID_RECIPE = "id_recipe";
	/**
	 * UNIQUE(id_recipe, id_set) keeps a recipe from being counted twice in one set, e.g. when
	 * amounts are summed per set.
	 */
	public static final String ID_SET = "id_set";
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, ID_RECIPE, ID_SET};
	
	/**
	 *  erzeugt eine Tabelle mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	id_recipe    -  INTEGER      -
	 *	id_set  	 -  INTEGER      -
	 */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ID_RECIPE + " INTEGER, "
			+ ID_SET + " INTEGER,"
			+ "UNIQUE(" + ID_RECIPE + ", " + ID_SET + ")"
			+ ");";
	  /** SQL-Statement um RecipesToSets-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
