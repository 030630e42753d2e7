package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>RecipesToTags</code>.
 */
public interface IRecipesToTags extends IPersistable {
	
	/** Tabellenname. */
	public static final String TABLE_NAME = "recipesToTags";

	/** Felder der Tabelle <code>recipesToTags</code>. */
	public static final String ID_RECIPE = "id_recipe";
	/**
	 * Unlike the other link tables, this one has no UNIQUE constraint, so the same recipe and tag
	 * pair can be stored more than once. It also has no COLUMN_NAMES array.
	 */
	public static final String ID_TAG = "id_tag";
	
	/**
	 *  erzeugt eine Tabelle mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	id_recipe    -  INTEGER      -
	 *	id_tag  	 -  INTEGER      -
	 */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ID_RECIPE + " INTEGER, "
			+ ID_TAG + " INTEGER" 
			+ ");";
	  /** SQL-Statement um RecipesToTags-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
