// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.cache;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.AbstractContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Keeps the objects read through the inner context; committed changes drop the changed ids and a
 * closed context drops all. Calls and events pass through.
 */
public class ObjectCacheContext extends AbstractContext {
   private final OmeaContext inner;
   private final Map<OmeaObjectId, OmeaObject> cache = new HashMap<OmeaObjectId, OmeaObject>();

   public ObjectCacheContext(OmeaContext inner) {
      this.inner = inner;
      inner.addContextListener(new ContextListener() {
         public void transactionCommited(TransactionNotice notice) {
            synchronized (cache) {
               cache.keySet().removeAll(notice.getChangedObjects());
            }
            fireTransactionCommited(notice);
         }
         public void contextOpened() {
            fireContextOpened();
         }
         public void contextClosed() {
            synchronized (cache) {
               cache.clear();
            }
            fireContextClosed();
         }
      });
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

   public ContextMetaData getMetaData() {
      return inner.getMetaData();
   }

   public boolean isOpen() {
      return inner.isOpen();
   }

   public IsolatedContext createTransaction() throws OmeaException {
      return inner.createTransaction();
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

   public void selectLater(Query q, QueryMonitor monitor) {
      inner.selectLater(q, monitor);
   }
}
