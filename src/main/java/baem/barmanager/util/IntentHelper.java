package baem.barmanager.util;

/**
 * Shared key for the result type extra, so sender and receiver use the same string.
 */
public class IntentHelper {

    // Keys used into intents 
    public final static String RESULTTYPE_ACTION = "action";
}
