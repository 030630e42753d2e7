package baem.barmanager.exceptions;

/**
 * This exception should be thrown, when software tries to update an item, which was not found before.
 */
public class UpdateRowException extends Exception {

	/**
	 * Checked, so callers of updateIngredient must catch or declare it.
	 */
	public UpdateRowException(String message) {
		super(message);
	}
}
