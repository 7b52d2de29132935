// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.cache;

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

/** Wraps another context: calls and the inner context's events pass through; subclasses change what they need. */
class ForwardingContext extends AbstractContext {
   protected final OmeaContext inner;

   ForwardingContext(OmeaContext inner) {
      this.inner = inner;
      inner.addContextListener(new ContextListener() {
         public void transactionCommited(TransactionNotice notice) {
            fireTransactionCommited(notice);
         }
         public void contextOpened() {
            fireContextOpened();
         }
         public void contextClosed() {
            fireContextClosed();
         }
      });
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
      return inner.getCached(id);
   }

   public OmeaObject getCached(OmeaObjectId id, boolean errorIfNone)
   throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
      return inner.getCached(id, errorIfNone);
   }

   public OmeaObject get(OmeaObjectId id) throws OmeaException {
      return inner.get(id);
   }

   public OmeaObject get(OmeaObjectId id, boolean errorIfNone) throws OmeaException {
      return inner.get(id, errorIfNone);
   }

   public void getLater(OmeaObjectId id, QueryMonitor monitor) {
      inner.getLater(id, monitor);
   }

   public QueryResult select(Query q) {
      return inner.select(q);
   }

   public QueryResult select(Query q, int maxAllowed) {
      return inner.select(q, maxAllowed);
   }

   public void selectLater(Query q, QueryMonitor monitor) {
      inner.selectLater(q, monitor);
   }
}
