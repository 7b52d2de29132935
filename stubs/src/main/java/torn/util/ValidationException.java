// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
