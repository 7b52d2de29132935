// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

/** A key and value, put into an Action by the actions that take it. */
public class Property {
    private final String key;
    private final Object value;

    public Property(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
