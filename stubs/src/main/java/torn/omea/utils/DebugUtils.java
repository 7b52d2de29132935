// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.utils;

/** Debug mode read from the system property torn.debug (NONE, ENABLED or CONSOLE_FEEDBACK). */
public class DebugUtils {
    public enum DebugMode { NONE, ENABLED, CONSOLE_FEEDBACK }

    private DebugUtils() {
    }

    public static DebugMode getDebugMode() {
        String value = System.getProperty("torn.debug");
        if (value == null)
            return DebugMode.NONE;
        try {
            return DebugMode.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return DebugMode.NONE;
        }
    }

    public static boolean isDebugEnabled() {
        return getDebugMode() != DebugMode.NONE;
    }
}
