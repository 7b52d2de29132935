// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

public class VetoException extends Exception {
    public VetoException() {
    }

    public VetoException(String message) {
        super(message);
    }
}
