// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;

public class OmeaFunctions {
   public static OmeaFunction attribute(OmeaPool pool, final String slot) {
      return new OmeaFunction(pool) {
         public Object evaluate(OmeaObject object) {
            return object.getAttribute(slot);
         }
      };
   }

   public static OmeaFunction reference(OmeaPool pool, final String slot) {
      return new OmeaFunction(pool) {
         public Object evaluate(OmeaObject object) {
            return object.getReference(slot);
         }
      };
   }

   /** The key of the object's id. */
   public static OmeaFunction key(OmeaPool pool) {
      return new OmeaFunction(pool) {
         public Object evaluate(OmeaObject object) {
            return ((SimplePool.Id) object.getId()).getKey();
         }
      };
   }
}
