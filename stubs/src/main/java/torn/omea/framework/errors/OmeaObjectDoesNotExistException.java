// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.errors;

import torn.omea.framework.core.OmeaObjectId;

public class OmeaObjectDoesNotExistException extends OmeaException {
   public OmeaObjectDoesNotExistException(OmeaObjectId id) {
      super("Object " + id + " of pool " + id.getPool().getId() + " does not exist");
   }
}
