// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.transaction;

import java.util.Collection;
import java.util.Collections;

import torn.omea.framework.core.OmeaObjectId;

/** What a committed transaction changed: the inserted, updated and deleted ids. */
public class TransactionNotice {
   private final Collection<OmeaObjectId> changed;
   private boolean delivered = false;

   public TransactionNotice(Collection<OmeaObjectId> changed) {
      this.changed = Collections.unmodifiableCollection(changed);
   }

   public Collection<OmeaObjectId> getChangedObjects() {
      return changed;
   }

   public synchronized void confirmNoticeDelivered() {
      delivered = true;
   }
}
