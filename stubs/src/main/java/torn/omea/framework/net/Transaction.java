// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.net;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;

/** Stages object copies and writes them to the store at once on commit. */
class Transaction implements IsolatedContext {
   private final OmeaServiceClient service;
   private final Store store;
   private final Map<OmeaObjectId, StoredObject> staged = new LinkedHashMap<OmeaObjectId, StoredObject>();
   private boolean closed = false;

   Transaction(OmeaServiceClient service, Store store) {
      this.service = service;
      this.store = store;
   }

   public synchronized OmeaObject buildTransitoryObject(Query q) throws OmeaException {
      checkOpen();
      SimplePool pool = service.pool(q.getPool());
      SimplePool.Id id = new SimplePool.Id(pool, store.freshKey(pool));
      return new StoredObject(id, new HashMap<String, Object>(), null, true, false);
   }

   public synchronized void updateObjects(Collection objects) throws OmeaException {
      checkOpen();
      for (Iterator i = objects.iterator(); i.hasNext();) {
         StoredObject o = (StoredObject) i.next();
         staged.put(o.id, o.copy(null));
      }
   }

   public TransactionNotice commitAndClose() throws OmeaException {
      TransactionNotice notice;
      synchronized (this) {
         checkOpen();
         notice = store.apply(staged.values());
         closed = true;
      }
      store.deliver(notice);
      return notice;
   }

   public synchronized void rollbackAndClose() throws OmeaException {
      checkOpen();
      staged.clear();
      closed = true;
   }

   private void checkOpen() throws OmeaException {
      if (closed)
         throw new OmeaException("The transaction is closed");
      service.checkOpen();
   }
}
