package baem.barmanager.model.bo.interfaces;

/**
 * Ein Set trägt einen Titel und fasst eine bestimmte Anzahl von Rezepten und
 * Zutaten (unter Angabe der jeweiligen Menge) zusammen.
 */
public interface ISet extends IPersistable {
	
	/** Tabellenname. */
	public static final String TABLE_NAME = "sets";
	
	/** Felder der Tabelle <code>sets</code>. */
	public static final String TITLE = "title";
	
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {
		ID, TITLE, MODIFIER, MODIFIED, CREATOR, CREATED};
	
	/*
	 *  erzeugt eine Tabelle sets mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	title        -  TEXT         - NOT NULL
	 *	modifier     -  TEXT         - 
	 *	modified     -  INTEGER      - DEFAULT 0
	 *	creator      -  TEXT         -
	 *	created      -  INTEGER      - DEFAULT 0
	 */
	  /** SQL-Statement um die Sets-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ TITLE + " TEXT NOT NULL,  "
			+ MODIFIER  + " TEXT, "
			+ MODIFIED  + " INTEGER DEFAULT 0, "
			+ CREATOR + " TEXT, "
			+ CREATED + " INTEGER DEFAULT 0 "
			+ ");";
	  /** SQL-Statement um Sets-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
