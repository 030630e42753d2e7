package baem.barmanager.model.bo.interfaces;

/**
 * Hält Konstanten und Kommentare für die Datenbankstruktur der Tabelle <code>recipes</code>.
 */
public interface IRecipe extends IPersistable {
		
	/** Tabellenname. */
	public static final String TABLE_NAME = "recipes";
	
	/** Felder der Tabelle <code>recipes</code>. */
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	/**
	 * Holds a category _id. The by-id, random and first-recipe queries inner join on it, so a
	 * recipe whose category matches no row is not returned by them.
	 */
	public static final String CATEGORY = "category";
	public static final String RATING = "rating";
	public static final String GLASS = "glass";
	public static final String LAST_VIEW = "last_view";
	public static final String VIEWS = "views";
	/**
	 * The taste filter compares basic_taste, alcohol_strength and consistency by equality with the
	 * passed value. A passed 0 leaves that filter out.
	 */
	public static final String BASIC_TASTE = "basic_taste";
	public static final String ALCOHOL_STRENGTH = "alcohol_strength";
	public static final String CONSISTENCY = "consistency";
	
	/**
	 * Not a table column and not in SQL_CREATE or COLUMN_NAMES. It only names the avg(available)
	 * result in the taste filter query.
	 */
	public static final String BARFILTER = "barfilter";
	/** Feldnamen für eine Projektion (für z.B. cursor.moveToFirst()). */
	public static final String[] COLUMN_NAMES = {ID, TITLE, DESCRIPTION,
		CATEGORY, RATING, BASIC_TASTE, ALCOHOL_STRENGTH, CONSISTENCY, GLASS,
		VIEWS, LAST_VIEW, MODIFIER, MODIFIED, CREATOR, CREATED};
	
	/*
	 *  erzeugt eine Tabelle Recipes mit den Feldern:
	 *	coloum name  -  column type  - Constraints
	 *	--------------------------------------------
	 *	_id 		 -  INTEGER      - PRIMARY KEY AUTOINCREMENT
 	 *	title        -  TEXT         - NOT NULL
	 *	description  -  TEXT         - 
	 *	category     -  INTEGER      - 
	 *	rating       -  NUMERIC      - 
	 *	basic_taste  -  INTEGER      - 
	 * 	alcohol_str. -  INTEGER      - 
	 *	consistency  -  INTEGER      - 
	 *	glass        -  INTEGER      -
	 *	views        -  INTEGER      -
	 *	last_view    -  INTEGER      -
	 *	modifier     -  TEXT         - 
	 *	modified     -  INTEGER      - DEFAULT 0
	 *	creator      -  TEXT         -
	 *	created      -  INTEGER      - DEFAULT 0
	 */
	  /** SQL-Statement um die Recipes-Tabelle zu erstellen. */
	  public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
	  		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ TITLE + " TEXT NOT NULL,  "
			+ DESCRIPTION + " TEXT,  "
			+ CATEGORY + " INTEGER, "
			+ RATING + " NUMERIC, "
			+ BASIC_TASTE + " INTEGER, "
			+ ALCOHOL_STRENGTH + " INTEGER, "
			+ CONSISTENCY + " INTEGER, "
			+ GLASS + " INTEGER, "
			+ VIEWS + " INTEGER, "
			+ LAST_VIEW + " INTEGER, "
			+ MODIFIER  + " TEXT, "
			+ MODIFIED  + " INTEGER DEFAULT 0, "
			+ CREATOR + " TEXT, "
			+ CREATED + " INTEGER DEFAULT 0 "
			+ ");";
	  /** SQL-Statement um Recipes-Tabelle zu löschen. */
	  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	  /**
	   * Spaltenalias für den Titel der Kategorie eines Rezepts.
	   */
	  public static final String CATEGORY_TITLE = "categoryTitle";
	
}
