package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>Tags</code>
 */
public interface ITags extends IPersistable {
	
	/** Tabellenname. */
	public static final String TABLE_NAME = "tags";
	
	/** Felder der Tabelle <code>tags</code>. */
	public static final String TITLE = "title";
	
	/*
	 *  erzeugt eine Tabelle tags mit den Feldern:
	 *	coloum name  -  column type  
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      
 	 *	title        -  TEXT         
	 */
	  /** SQL-Statement um die Tags-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TITLE + " TEXT"
			+ ");";
	  /** SQL-Statement um Tags-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
}
