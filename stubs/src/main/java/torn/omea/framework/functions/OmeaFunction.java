// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;

/** A value read from an object of a pool. */
public abstract class OmeaFunction {
   private final OmeaPool pool;

   protected OmeaFunction(OmeaPool pool) {
      this.pool = pool;
   }

   public OmeaPool getPool() {
      return pool;
   }

   public abstract Object evaluate(OmeaObject object);
}
