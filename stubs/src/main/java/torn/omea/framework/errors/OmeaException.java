// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.errors;

public class OmeaException extends Exception {
   public OmeaException(String message) {
      super(message);
   }

   public OmeaException(String message, Throwable cause) {
      super(message, cause);
   }
}
