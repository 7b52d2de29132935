// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.errors;

public class OmeaErrors {
   public static OmeaException contextNotConnected() {
      return new OmeaException("The context is not connected to the OMEA server");
   }
}
