// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.utils;

import torn.omea.framework.core.Query;
import torn.omea.framework.queries.FixedQuery;

public class QueryUtils {
   /** A null query means no restriction. */
   public static boolean isAlwaysTrue(Query q) {
      return q == null || (q instanceof FixedQuery && ((FixedQuery) q).getResult());
   }

   public static boolean isAlwaysFalse(Query q) {
      return q instanceof FixedQuery && !((FixedQuery) q).getResult();
   }
}
