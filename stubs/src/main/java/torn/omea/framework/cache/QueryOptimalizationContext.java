// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.cache;

import java.util.Collections;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.utils.QueryUtils;

/**
 * Answers queries that can match nothing without asking the inner context; everything else and
 * the inner context's events pass through.
 */
public class QueryOptimalizationContext extends ForwardingContext {
   public QueryOptimalizationContext(OmeaContext inner) {
      super(inner);
   }

   public QueryResult select(Query q) {
      return QueryUtils.isAlwaysFalse(q) ? new ListResult(Collections.<OmeaObject>emptyList()) : inner.select(q);
   }

   public QueryResult select(Query q, int maxAllowed) {
      return QueryUtils.isAlwaysFalse(q) || maxAllowed <= 0
         ? new ListResult(Collections.<OmeaObject>emptyList()) : inner.select(q, maxAllowed);
   }

   public void selectLater(Query q, QueryMonitor monitor) {
      if (QueryUtils.isAlwaysFalse(q))
         monitor.queryCompleted();
      else
         inner.selectLater(q, monitor);
   }
}
