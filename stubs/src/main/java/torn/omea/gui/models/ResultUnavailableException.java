// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

public class ResultUnavailableException extends Exception {
    public ResultUnavailableException(String message) {
        super(message);
    }

    public ResultUnavailableException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
