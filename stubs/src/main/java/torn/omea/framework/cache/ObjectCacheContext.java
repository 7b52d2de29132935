// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.cache;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Keeps the objects read through the inner context; committed changes drop the changed ids and a
 * closed context drops all. Calls and events pass through.
 */
public class ObjectCacheContext extends ForwardingContext {
   private final Map<OmeaObjectId, OmeaObject> cache = new HashMap<OmeaObjectId, OmeaObject>();

   public ObjectCacheContext(OmeaContext inner) {
      super(inner);
   }

   protected void fireTransactionCommited(TransactionNotice notice) {
      synchronized (cache) {
         cache.keySet().removeAll(notice.getChangedObjects());
      }
      super.fireTransactionCommited(notice);
   }

   protected void fireContextClosed() {
      synchronized (cache) {
         cache.clear();
      }
      super.fireContextClosed();
   }

   private OmeaObject cached(OmeaObjectId id) {
      synchronized (cache) {
         return cache.get(id);
      }
   }

   private OmeaObject remember(OmeaObject object) {
      if (object != null)
         synchronized (cache) {
            cache.put(object.getId(), object);
         }
      return object;
   }

   private QueryResult remember(QueryResult result) {
      for (OmeaObject object : result.getObjects())
         remember(object);
      return result;
   }

   public OmeaObject getCached(OmeaObjectId id) throws OmeaObjectDoesNotExistException {
      OmeaObject object = cached(id);
      return object != null ? object : remember(inner.getCached(id));
   }

   public OmeaObject getCached(OmeaObjectId id, boolean errorIfNone)
   throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
      OmeaObject object = cached(id);
      return object != null ? object : remember(inner.getCached(id, errorIfNone));
   }

   public OmeaObject get(OmeaObjectId id) throws OmeaException {
      OmeaObject object = cached(id);
      return object != null ? object : remember(inner.get(id));
   }

   public OmeaObject get(OmeaObjectId id, boolean errorIfNone) throws OmeaException {
      OmeaObject object = cached(id);
      return object != null ? object : remember(inner.get(id, errorIfNone));
   }

   public void getLater(OmeaObjectId id, final QueryMonitor monitor) {
      OmeaObject object = cached(id);
      if (object == null) {
         inner.getLater(id, new QueryMonitor() {
            public void performObject(OmeaObject o) {
               monitor.performObject(remember(o));
            }
            public void queryCompleted() {
               monitor.queryCompleted();
            }
         });
         return;
      }
      monitor.performObject(object);
      monitor.queryCompleted();
   }

   public QueryResult select(Query q) {
      return remember(inner.select(q));
   }

   public QueryResult select(Query q, int maxAllowed) {
      return remember(inner.select(q, maxAllowed));
   }
}
