package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>Units</code>.
 */
public interface IUnits extends IPersistable {

	/** Tabellenname. */
	public static final String TABLE_NAME = "units";
	
	/** Felder der Tabelle <code>units</code>. */
	public static final String TITLE = "title";
	/**
	 * NUMERIC affinity: SQLite stores whole values as integers and fractional values as reals.
	 */
	public static final String FACTOR = "factor";
	
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, TITLE, FACTOR};
	
	/** Unit Positions in the SQlite db */
	public static final int DEFAULT_UNIT_POSITION_METRIC = 0;
	/**
	 * Position 0 can't be a row id, since AUTOINCREMENT ids start at 1. In a cursor ordered by
	 * _id, position 8 is the ninth row.
	 */
	public static final int DEFAULT_UNIT_POSITION_US = 8; 
	
	/*
	 *  erzeugt eine Tabelle units mit den Feldern:
	 *	coloum name  -  column type  
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      
 	 *	title        -  TEXT         
	 *  factor       -  NUMERIC
	 */
	  /** SQL-Statement um die Units-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TITLE + " TEXT, "
			+ FACTOR + " NUMERIC"
			+ ");";
	  /** SQL-Statement um Units-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
}
