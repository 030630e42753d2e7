package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>glasses</code>.
 */
public interface IGlasses extends IPersistable {
		
	/** Tabellenname. */
	public static final String TABLE_NAME = "glasses";
	
	/** Felder der Tabelle <code>glasses</code>. */
	public static final String TITLE = "title";
	/**
	 * Stored as TEXT. Any new column has to be added to both COLUMN_NAMES and SQL_CREATE, or
	 * projections and the table schema will differ.
	 */
	public static final String DRAWABLE = "drawable";
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, TITLE, DRAWABLE};
	
	/*
	 *  erzeugt eine Tabelle glasses mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	title        -  TEXT         - 
	 *  drawable     -  TEXT         -
	 */
	  /** SQL-Statement um die Glasses-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TITLE + " TEXT, "
			+ DRAWABLE + " TEXT"
			+ ");";
	  /** SQL-Statement um Glasses-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
}
