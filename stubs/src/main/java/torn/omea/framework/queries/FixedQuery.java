// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;

/** A query whose answer does not depend on the object: all or none of the pool. */
public class FixedQuery implements Query {
   private final OmeaPool pool;
   private final boolean result;

   public FixedQuery(OmeaPool pool, boolean result) {
      this.pool = pool;
      this.result = result;
   }

   public OmeaPool getPool() {
      return pool;
   }

   public boolean getResult() {
      return result;
   }

   public boolean matches(OmeaObject object) {
      return result;
   }
}
