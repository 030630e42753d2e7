package baem.barmanager.model.bo.interfaces;

/**
 * Felder für Gemeinsame Datenbank Informationen.
 */
public interface IPersistable {
	  /** Fields for Persistence Layer */
	  public static final String ID = "_id";
	  /**
	   * Only the ingredients, recipes and sets tables create these four columns. The other tables
	   * get just _id.
	   */
	  public static final String MODIFIER ="modifier";
	  public static final String MODIFIED = "modified";
	  public static final String CREATOR = "creator";
	  public static final String CREATED= "created";        
}
