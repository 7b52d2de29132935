// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.meta;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;

/** The pools of a service. */
public class ContextMetaData {
   private final Map<String, SimplePool> pools = new HashMap<String, SimplePool>();

   public ContextMetaData(SimplePool... pools) {
      for (SimplePool pool : pools)
         this.pools.put(pool.getId(), pool);
   }

   /** Null when there is no such pool. */
   public OmeaPool getPool(String id) {
      return pools.get(id);
   }
}
