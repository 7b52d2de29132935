// Small stand-in for the torn library, written from palio.application's calls.
package torn.dynamic;

public class DynamicInvocationException extends RuntimeException {
    public DynamicInvocationException(String message, Throwable nested) {
        super(message, nested);
    }

    public Throwable getNestedException() {
        return getCause();
    }
}
