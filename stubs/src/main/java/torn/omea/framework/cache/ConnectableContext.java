// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.cache;

import java.util.Collections;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.AbstractContext;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.net.OmeaServiceClient;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Reads through the service client it is connected to; it can be connected again after a
 * disconnect. Open while connected.
 */
public class ConnectableContext extends AbstractContext {
   private final ContextMetaData metadata;
   private OmeaServiceClient service = null;

   /** Relays the commits of the service to this context's listeners. */
   private final ContextListener relay = new ContextListener() {
      public void transactionCommited(TransactionNotice notice) {
         fireTransactionCommited(notice);
      }
      public void contextOpened() {
      }
      public void contextClosed() {
      }
   };

   public ConnectableContext(ContextMetaData metadata) {
      this.metadata = metadata;
   }

   public void connect(OmeaServiceClient client) {
      disconnect();
      synchronized (this) {
         service = client;
         client.addContextListener(relay);
      }
      fireContextOpened();
   }

   public void disconnect() {
      synchronized (this) {
         if (service == null)
            return;
         service.removeContextListener(relay);
         service = null;
      }
      fireContextClosed();
   }

   public synchronized boolean isConnected() {
      return service != null;
   }

   public boolean isOpen() {
      return isConnected();
   }

   public ContextMetaData getMetaData() {
      return metadata;
   }

   private synchronized OmeaServiceClient service() throws OmeaException {
      if (service == null)
         throw OmeaErrors.contextNotConnected();
      return service;
   }

   public IsolatedContext createTransaction() throws OmeaException {
      return service().createTransaction();
   }

   public OmeaObject getCached(OmeaObjectId id) throws OmeaObjectDoesNotExistException {
      try {
         return getCached(id, true);
      } catch (OmeaObjectUnavailableException ex) {
         return null;
      }
   }

   public OmeaObject getCached(OmeaObjectId id, boolean errorIfNone)
   throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
      OmeaObject object;
      try {
         object = service().find(id);
      } catch (OmeaException ex) {
         if (errorIfNone)
            throw new OmeaObjectUnavailableException(ex.getMessage());
         return null;
      }
      if (object == null && errorIfNone)
         throw new OmeaObjectDoesNotExistException(id);
      return object;
   }

   public OmeaObject get(OmeaObjectId id) throws OmeaException {
      return get(id, true);
   }

   public OmeaObject get(OmeaObjectId id, boolean errorIfNone) throws OmeaException {
      OmeaObject object = service().find(id);
      if (object == null && errorIfNone)
         throw new OmeaObjectDoesNotExistException(id);
      return object;
   }

   /** Answers at once; a missing object or a closed connection gives just queryCompleted. */
   public void getLater(OmeaObjectId id, QueryMonitor monitor) {
      try {
         OmeaObject object = get(id, false);
         if (object != null)
            monitor.performObject(object);
      } catch (OmeaException ex) {
      }
      monitor.queryCompleted();
   }

   public QueryResult select(Query q) {
      return select(q, Integer.MAX_VALUE);
   }

   /** Empty when not connected. */
   public QueryResult select(Query q, int maxAllowed) {
      try {
         return new ListResult(service().select(q, maxAllowed));
      } catch (OmeaException ex) {
         return new ListResult(Collections.<OmeaObject>emptyList());
      }
   }

   public void selectLater(Query q, QueryMonitor monitor) {
      for (OmeaObject object : select(q).getObjects())
         monitor.performObject(object);
      monitor.queryCompleted();
   }
}
