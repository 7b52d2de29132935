// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;

public interface OmeaContext {
   void addContextListener(ContextListener l);
   void removeContextListener(ContextListener l);
   ContextMetaData getMetaData();
   boolean isOpen();
   IsolatedContext createTransaction() throws OmeaException;
   /** The object if it is at hand without asking the server, else null. */
   OmeaObject getCached(OmeaObjectId id) throws OmeaObjectDoesNotExistException;
   OmeaObject getCached(OmeaObjectId id, boolean errorIfNone)
      throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;
   OmeaObject get(OmeaObjectId id) throws OmeaException;
   /** With errorIfNone false a missing object gives null instead of an exception. */
   OmeaObject get(OmeaObjectId id, boolean errorIfNone) throws OmeaException;
   void getLater(OmeaObjectId id, QueryMonitor monitor);
   QueryResult select(Query q);
   QueryResult select(Query q, int maxAllowed);
   void selectLater(Query q, QueryMonitor monitor);
}
