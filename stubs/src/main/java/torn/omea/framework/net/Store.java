// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.transaction.TransactionNotice;

/** The objects of one service, shared by all its service clients, and the contexts to tell of commits. */
class Store {
   private static final Map<String, Store> services = new HashMap<String, Store>();

   static synchronized Store forService(String service) {
      Store store = services.get(service);
      if (store == null)
         services.put(service, store = new Store());
      return store;
   }

   private final Map<SimplePool.Id, Map<String, Object>> objects =
      new LinkedHashMap<SimplePool.Id, Map<String, Object>>();
   private final Map<String, Integer> lastKeys = new HashMap<String, Integer>();
   private final List<ContextListener> listeners = new ArrayList<ContextListener>();

   synchronized StoredObject find(OmeaObjectId id) {
      Map<String, Object> slots = objects.get(id);
      return slots == null ? null : new StoredObject((SimplePool.Id) id, slots, null, false, true);
   }

   synchronized List<OmeaObject> select(Query q, int max) {
      List<OmeaObject> result = new ArrayList<OmeaObject>();
      for (Map.Entry<SimplePool.Id, Map<String, Object>> e : objects.entrySet()) {
         if (result.size() >= max)
            break;
         if (!e.getKey().getPool().equals(q.getPool()))
            continue;
         StoredObject o = new StoredObject(e.getKey(), e.getValue(), null, false, true);
         if (q.matches(o))
            result.add(o);
      }
      return result;
   }

   synchronized Integer freshKey(SimplePool pool) {
      Integer last = lastKeys.get(pool.getId());
      Integer key = last == null ? 1 : last + 1;
      lastKeys.put(pool.getId(), key);
      return key;
   }

   /** Writes all objects at once (or none, when an updated object no longer exists). */
   synchronized TransactionNotice apply(Collection<StoredObject> staged) throws OmeaObjectDoesNotExistException {
      for (StoredObject o : staged)
         if (o.stored && !o.transitory && !objects.containsKey(o.id))
            throw new OmeaObjectDoesNotExistException(o.id);
      Collection<OmeaObjectId> changed = new LinkedHashSet<OmeaObjectId>();
      for (StoredObject o : staged) {
         if (o.transitory) {
            if (objects.remove(o.id) != null)
               changed.add(o.id);
         } else {
            objects.put(o.id, new HashMap<String, Object>(o.slots));
            changed.add(o.id);
         }
      }
      return new TransactionNotice(changed);
   }

   void addListener(ContextListener l) {
      synchronized (listeners) {
         listeners.add(l);
      }
   }

   void removeListener(ContextListener l) {
      synchronized (listeners) {
         listeners.remove(l);
      }
   }

   /** Tells every connected context on the calling thread. */
   void deliver(TransactionNotice notice) {
      ContextListener[] all;
      synchronized (listeners) {
         all = listeners.toArray(new ContextListener[listeners.size()]);
      }
      for (ContextListener l : all)
         l.transactionCommited(notice);
   }
}
