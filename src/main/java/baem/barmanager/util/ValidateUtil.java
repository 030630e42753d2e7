package baem.barmanager.util;

public class ValidateUtil {

    /**
     * Counts every character, whitespace included, so " " has length 1. A null value never has
     * the minimum length.
     */
    public static boolean hasMinimumLength(String value, int minimumLength) {
        return value != null && value.length() >= minimumLength;
    }
}
