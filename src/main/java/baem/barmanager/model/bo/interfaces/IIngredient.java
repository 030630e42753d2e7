package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>ingredients</code>.
 */
public interface IIngredient extends IPersistable {
		
	/** Tabellenname. */
	public static final String TABLE_NAME = "ingredients";
	
	/** Felder der Tabelle <code>ingredients</code>. */
	public static final String TITLE = "title";
	/**
	 * New rows count as alcoholic unless a value is given. The ingredient queries sort alcoholic
	 * ingredients first, by DESC.
	 */
	public static final String ALCOHOLIC = "alcoholic";
	/**
	 * New ingredients start out unavailable (0). The bar filter excludes every recipe that uses an
	 * ingredient with available = 0 until this is set to 1.
	 */
	public static final String AVAILABLE = "available";
	
	/** Feld für logisches Löschen. */
	public static final String DELETED = "deleted";
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, TITLE, ALCOHOLIC, AVAILABLE, MODIFIER, MODIFIED, CREATOR, CREATED, DELETED};
	
	/*
	 *  erzeugt eine Tabelle Ingredients mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	title        -  TEXT         - NOT NULL
	 *	alcoholic    -  INTEGER      - DEFAULT 1
	 *	available    -  INTEGER      - DEFAULT 0
	 *	modifier     -  TEXT         - 
	 *	modified     -  INTEGER      - DEFAULT 0
	 *	creator      -  TEXT         -
	 *	created      -  INTEGER      - DEFAULT 0
	 *  deleted      -  INTEGER      - DEFAULT 0
	 */
	  /** SQL-Statement um die Ingredients-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( "
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ TITLE + " TEXT NOT NULL,  "
			+ ALCOHOLIC + " INTEGER DEFAULT 1,  "
			+ AVAILABLE + " INTEGER DEFAULT 0 ,  "
			+ MODIFIER  + " TEXT,  "
			+ MODIFIED  + " INTEGER DEFAULT 0,  "
			+ CREATOR + " TEXT,  "
			+ CREATED + " INTEGER DEFAULT 0,  "
			+ DELETED + " INTEGER DEFAULT 0 "
			+ ");";
	  /** SQL-Statement um Ingredients-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	

}
