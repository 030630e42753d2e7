package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>category</code>.
 */
public interface ICategory extends IPersistable {
		
	/** Tabellenname. */
	public static final String TABLE_NAME = "category";
	
	/** Felder der Tabelle <code>category</code>. */
	public static final String TITLE = "title";
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, TITLE};
	
	/*
	 *  erzeugt eine Tabelle category mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	title        -  TEXT         -
	 */
	  /** SQL-Statement um die Category-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TITLE + " TEXT "
			+ ");";
	  /** SQL-Statement um Category-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
}
