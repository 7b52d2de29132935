// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.net;

import java.util.List;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.net.Client;

/**
 * Access to one service of the in-process stand-in server over a signed-in Client. Every service
 * name has one in-memory store, so a reconnect sees the same objects.
 */
public class OmeaServiceClient {
   private final Client connection;
   private final ContextMetaData metadata;
   private final Store store;

   public OmeaServiceClient(Client connection, String serviceName, ContextMetaData metadata) {
      this.connection = connection;
      this.metadata = metadata;
      this.store = Store.forService(serviceName);
   }

   /** A read-only snapshot of the object, or null when there is none. */
   public OmeaObject find(OmeaObjectId id) throws OmeaException {
      checkOpen();
      return store.find(id);
   }

   public List<OmeaObject> select(Query q, int maxAllowed) throws OmeaException {
      checkOpen();
      return store.select(q, maxAllowed);
   }

   public IsolatedContext createTransaction() throws OmeaException {
      checkOpen();
      return new Transaction(this, store);
   }

   /** The listener hears of every transaction committed on this service. */
   public void addContextListener(ContextListener l) {
      store.addListener(l);
   }

   public void removeContextListener(ContextListener l) {
      store.removeListener(l);
   }

   void checkOpen() throws OmeaException {
      connection.checkOpen();
   }

   SimplePool pool(OmeaPool pool) throws OmeaException {
      OmeaPool known = metadata.getPool(pool.getId());
      if (!(known instanceof SimplePool))
         throw new OmeaException("Unknown pool " + pool.getId());
      return (SimplePool) known;
   }
}
