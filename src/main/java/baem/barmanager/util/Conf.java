package baem.barmanager.util;

/**
 * The <code>Conf</code> class defines configurations which are used in multiple
 * classes.
 */
public interface Conf {

    /**
     * The color which is used for available text.
     */
    public static final String COLOR_TEXT_AVAILABLE = "#136BC2";

    /**
     * The color which is used for not available text.
     */
    public static final String COLOR_TEXT_NOTAVAILABLE = "#D6AA18";

    /**
     * The default language code.
     */
    public static final String LANGUAGE_DEFAULT = "en";

    /**
     * The supported languages.
     */
    public static final String[] LANGUAGES_SUPPORTED = { "en", "de" };

    /**
     * The filename which is used for the export files.
     */
    public static final String EXPORT_FILENAME = "barmanager_db-";

    /**
     * Sd filepath where the folder is located.
     */
    public static final String SD_FILEPATH = "BarManager";

    /**
     * The export file suffix to indicate the type json file.
     */
    public static final String EXPORT_FILENAME_SUFFIX_JSON = ".json";

}
