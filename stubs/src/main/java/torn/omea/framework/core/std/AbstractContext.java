// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core.std;

import java.util.ArrayList;
import java.util.List;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.transaction.TransactionNotice;

/** Base of contexts: keeps the ContextListeners and tells them the context's events. */
public abstract class AbstractContext implements OmeaContext {
   private final List<ContextListener> listeners = new ArrayList<ContextListener>();

   public void addContextListener(ContextListener l) {
      synchronized (listeners) {
         listeners.add(l);
      }
   }

   public void removeContextListener(ContextListener l) {
      synchronized (listeners) {
         listeners.remove(l);
      }
   }

   /** A copy, so listeners may add or remove listeners while being told. */
   private ContextListener[] listeners() {
      synchronized (listeners) {
         return listeners.toArray(new ContextListener[listeners.size()]);
      }
   }

   protected void fireTransactionCommited(TransactionNotice notice) {
      for (ContextListener l : listeners())
         l.transactionCommited(notice);
   }

   protected void fireContextOpened() {
      for (ContextListener l : listeners())
         l.contextOpened();
   }

   protected void fireContextClosed() {
      for (ContextListener l : listeners())
         l.contextClosed();
   }
}
