// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.transaction;

import java.util.Collection;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;

/** A transaction: staged objects are written all at once by commitAndClose. */
public interface IsolatedContext {
   /** A new object of the query's pool with a fresh key; stored only if made permanent and committed. */
   OmeaObject buildTransitoryObject(Query q) throws OmeaException;
   /** Stages copies of the objects (transitory ones are deleted, others inserted or updated). */
   void updateObjects(Collection objects) throws OmeaException;
   TransactionNotice commitAndClose() throws OmeaException;
   void rollbackAndClose() throws OmeaException;
}
