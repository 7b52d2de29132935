// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import torn.omea.framework.transaction.TransactionNotice;

public interface ContextListener {
   void transactionCommited(TransactionNotice notice);
   void contextOpened();
   void contextClosed();
}
