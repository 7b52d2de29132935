// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.errors;

public class OmeaObjectUnavailableException extends OmeaException {
   public OmeaObjectUnavailableException(String message) {
      super(message);
   }
}
