/*
 * Wraps a master context in an editable layer: getEditable and newTransitoryObject put working
 * copies in the all map, lookups by id check that map before falling back to the master, and
 * queries, metadata and transactions are handled by the master alone. notifyObjectChanged records
 * a changed copy in unsynchronized; commitChanges writes those copies through one isolated
 * transaction and then drops every copy, and cancelChanges rolls the transaction back and drops
 * them as well. Events from the master are passed on to this context's listeners, while edit-state
 * events go to a separate list of EditableContextListener objects.
 */
package palio.application.util;

import java.util.ArrayList;
import java.util.HashMap;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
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
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Kontekst edycyjny nad innym kontekstem. Przechowuje robocze kopie obiektow
 * kontekstu nadrzednego, a zmienione obiekty zapisuje w jednej transakcji
 * przy zatwierdzaniu zmian.
 */
public class BOLikeContext extends AbstractContext implements EditableContext,
                                                              ContextListener
{
   /**
    * Handles every read that misses the working copies, and every query, transaction and metadata
    * call; the constructor registers this object as its listener.
    */
   private final OmeaContext master;
   /**
    * Working copies keyed by OmeaObjectId; null means no copy has been taken since the last commit
    * or cancel, and isDirty depends on that.
    */
   private HashMap all = null;
   /**
    * Copies reported through notifyObjectChanged, keyed by id and null when there are none; its
    * values are the objects that commitChanges passes to updateObjects.
    */
   private HashMap unsynchronized = null;
   /**
    * Open isolated transaction, created on demand by newTransitoryObject or commitChanges; null
    * when no transaction is open.
    */
   private IsolatedContext transaction = null;
   
   public BOLikeContext(OmeaContext master) {
      this.master = master;
      // This registration lets the master's commit, open and close notices reach the relay methods
      // further down.
      master.addContextListener(this);
   }

   /* (non-Javadoc)
    * @see torn.omea.framework.core.EditableContext#cancelChanges()
    */
   public synchronized void cancelChanges() {
      assert editable && !commiting;
      if (transaction != null) {
         try {
            // A rollback failure goes to listeners but is not rethrown, so the reset below still
            // runs.
            transaction.rollbackAndClose();
         } catch(OmeaException e) {
            fireErrorOccurred(e);
         }
         transaction = null;
      }
      // With both maps dropped, later reads return the master's objects again, and copies that
      // callers still hold are no longer tracked.
      all = null;
      unsynchronized = null;
      // changesCanceled fires before stateChanged, by which time isDirty already returns false.
      fireChangesCanceled();
      fireStateChanged();
   }

   /* (non-Javadoc)
    * @see torn.omea.framework.core.EditableContext#commitChanges()
    */
   public void commitChanges() throws OmeaException {
      synchronized (this) {
         assert editable && !commiting;
         // Nothing to write. Copies that were only taken are dropped, so later reads go to the
         // master again.
         if (unsynchronized == null && transaction == null) {
            all = null;
            fireStateChanged();
            return;
         }
         // This check comes before commiting is set, so with a closed master the call fails
         // without any state change or event.
         if (!master.isOpen()) {
            throw OmeaErrors.contextNotConnected();
         }
         // While commiting is true, the assertions in the editing methods reject calls; listeners
         // can read the flag through isCommiting in the stateChanged that follows.
         commiting = true;
         fireStateChanged();
         try {
            if (unsynchronized != null) {
               // A transaction already exists if newTransitoryObject has run; otherwise one is
               // opened here just for this write.
               if (transaction == null)
                  transaction = createTransaction();
               transaction.updateObjects(new ArrayList(unsynchronized.values()));
               // This is cleared as soon as the copies are handed over. If commitAndClose then
               // fails, transaction stays set and unsynchronized stays null, so a second commit
               // goes straight to commitAndClose without calling updateObjects again.
               unsynchronized = null;
            }
            assert transaction != null;
            // The notice returned by commitAndClose is confirmed as delivered right away.
            transaction.commitAndClose()
            .confirmNoticeDelivered();
            transaction = null;
         } catch(OmeaException e) {
            // On failure the copies in all are kept, commiting is reset before listeners hear of
            // the error, and the exception still reaches the caller.
            commiting = false;
            fireStateChanged();
            fireErrorOccurred(e);
            throw e;
         }
         // Copies are dropped only after a successful commit, so later reads see the master's
         // objects; changesCommited fires last, when commiting is already false.
         all = null;
         commiting = false;
         fireStateChanged();
         fireChangesCommited();
      }
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#getMetaData()
    */
   public ContextMetaData getMetaData() {
      return master.getMetaData();
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#isOpen()
    */
   public boolean isOpen() {
      return master.isOpen();
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#createTransaction()
    */
   public IsolatedContext createTransaction() throws OmeaException {
      return master.createTransaction();
   }

   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#getCached(torn.omea.framework.core.OmeaObjectId)
    */
   public synchronized OmeaObject getCached(OmeaObjectId id)
   throws OmeaObjectDoesNotExistException
   {
      // The working copy takes priority, so code that is editing sees its own unsaved changes;
      // otherwise the master's cached object is returned.
      if (all != null) {
         OmeaObject object = (OmeaObject)all.get(id);
         if (object != null)
            return object;
      }
      return master.getCached(id);
   }

   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#getCached(torn.omea.framework.core.OmeaObjectId, boolean)
    */
   public synchronized OmeaObject getCached(OmeaObjectId id, boolean errorIfNone)
   throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
      if (all != null) {
         OmeaObject object = (OmeaObject)all.get(id);
         if (object != null)
            return object;
      }
      return master.getCached(id, errorIfNone);
   }

   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#get(torn.omea.framework.core.OmeaObjectId)
    */
   public synchronized OmeaObject get(OmeaObjectId id)
   throws OmeaException {
      // This is the only lookup overload that rejects a null id itself.
      if (id == null)
         throw new NullPointerException();
      if (all != null) {
         OmeaObject object = (OmeaObject)all.get(id);
         if (object != null)
            return object;
      }
      return master.get(id);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#get(torn.omea.framework.core.OmeaObjectId, boolean)
    */
   public synchronized OmeaObject get(OmeaObjectId id, boolean errorIfNone)
   throws OmeaException {
      if (all != null) {
         OmeaObject object = (OmeaObject)all.get(id);
         if (object != null)
            return object;
      }
      return master.get(id, errorIfNone);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#getLater(torn.omea.framework.core.OmeaObjectId, torn.omea.framework.core.QueryMonitor)
    */
   public synchronized void getLater(OmeaObjectId id, QueryMonitor monitor) {
      if (all != null) {
         OmeaObject object = (OmeaObject)all.get(id);
         if (object != null) {
            // A working copy is delivered at once on the caller's thread, followed by
            // queryCompleted; for other ids the master decides when the monitor is called.
            monitor.performObject(object);
            monitor.queryCompleted();
            return;
         }
      }
      master.getLater(id, monitor);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#select(torn.omea.framework.core.Query)
    */
   public QueryResult select(Query query) {
      // The master answers queries on its own; the working copies play no part in the result.
      return master.select(query);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#select(torn.omea.framework.core.Query, int)
    */
   public QueryResult select(Query query, int maxAllowed) {
      return master.select(query, maxAllowed);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.OmeaContext#selectLater(torn.omea.framework.core.Query, torn.omea.framework.core.QueryMonitor)
    */
   public void selectLater(Query query, QueryMonitor monitor) {
      master.selectLater(query, monitor);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.ContextListener#transactionCommited(torn.omea.framework.transaction.TransactionNotice)
    */
   public void transactionCommited(TransactionNotice confirmation) {
      // Passed on to the listeners registered with this context through the inherited fire
      // methods.
      fireTransactionCommited(confirmation);
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.ContextListener#contextClosed()
    */
   public void contextClosed() {
      fireContextClosed();
   }


   /* (non-Javadoc)
    * @see torn.omea.framework.core.ContextListener#contextOpened()
    */
   public void contextOpened() {
      fireContextOpened();
   }

   /* (non-Javadoc)
    * @see torn.omea.framework.core.EditableContext#notifyObjectChanged(torn.omea.framework.core.OmeaObject)
    */
   public synchronized void notifyObjectChanged(OmeaObject object) {
      assert editable && !commiting;
      OmeaObjectId id = object.getId();
      // The object must be the same instance that all holds for its id, so it has to come from
      // getEditable or newTransitoryObject on this context; reporting the same id again just
      // replaces the entry.
      assert all != null && all.get(id) == object;
      if (unsynchronized == null) {
         unsynchronized = new HashMap();
      }
      unsynchronized.put(id, object);
      fireObjectChanged(id);
   }
   
   /**
    * Every editing method asserts this flag together with commiting.
    */
   private boolean editable = true;
   public synchronized boolean isEditable() {
      return editable;
   }
   
   public synchronized boolean isDirty() {
      // Dirty as soon as a copy has been taken, even with nothing changed yet, or while a
      // transaction is open.
      return all != null || transaction != null;
   }
   
   private boolean commiting = false;
   public synchronized boolean isCommiting() {
      return commiting;
   }
   
   public synchronized OmeaObject getEditable(OmeaObjectId id)
   throws OmeaException {
      assert editable && !commiting;
      if (all == null) {
         // Creating the map turns isDirty true, which is why stateChanged fires only for the first
         // copy.
         all = new HashMap();
         fireStateChanged();
      }
      OmeaObject object = (OmeaObject)all.get(id);
      if (object != null) {
         return object;
      }
      // The first request for an id fetches the object from the master and makes a copy bound to
      // this context; later requests return that same instance until the next commit or cancel.
      object = master.get(id).getEditableCopy(this);
      all.put(id, object);
      return object;
   }
   
   public synchronized OmeaObject newTransitoryObject(Query query)
   throws OmeaException {
      assert editable && !commiting;
      // Read before the fields are set, so stateChanged fires only when the context goes from
      // clean to dirty.
      boolean wasDirty = isDirty();
      
      if (transaction == null)
         transaction = createTransaction();
      if (all == null)
         all = new HashMap();
      if (!wasDirty)
         fireStateChanged();
      
      // Built inside the transaction, then copied into this context and stored under the copy's
      // id.
      OmeaObject transitory = transaction.buildTransitoryObject(query);
      transitory = transitory.getEditableCopy(this);
      all.put(transitory.getId(), transitory);
      return transitory;
   }
   
   /**
    * Kept apart from the inherited listener list and guarded by its own lock rather than by this.
    */
   private final ArrayList editableContextListeners = new ArrayList();
   
   public void addEditableContextListener(EditableContextListener l) {
      synchronized (editableContextListeners) {
         editableContextListeners.add(l);
      }
   }
   
   public void removeEditableContextListener(EditableContextListener l) {
      synchronized (editableContextListeners) {
         editableContextListeners.remove(l);
      }
   }
   
   protected void fireStateChanged() {
      synchronized (editableContextListeners) {
         // Callbacks run over a snapshot array, yet the lock on the list is still held, so adding
         // or removing a listener from another thread waits until delivery ends.
         Object[] ls = editableContextListeners.toArray();
         for (int i = 0; i < ls.length; i++)
            ((EditableContextListener)ls[i])
            .stateChanged(this);
      }
   }
   
   protected void fireChangesCanceled() {
      synchronized (editableContextListeners) {
         Object[] ls = editableContextListeners.toArray();
         for (int i = 0; i < ls.length; i++)
            ((EditableContextListener)ls[i])
            .changesCanceled(this);
      }
   }
   
   protected void fireChangesCommited() {
      synchronized (editableContextListeners) {
         Object[] ls = editableContextListeners.toArray();
         for (int i = 0; i < ls.length; i++)
            ((EditableContextListener)ls[i])
            .changesCommited(this);
      }
   }
   
   protected void fireErrorOccurred(OmeaException reason) {
      synchronized (editableContextListeners) {
         Object[] ls = editableContextListeners.toArray();
         for (int i = 0; i < ls.length; i++)
            ((EditableContextListener)ls[i])
            .errorOccurred(this, reason);
      }
   }
   
   protected void fireObjectChanged(OmeaObjectId id) {
      synchronized (editableContextListeners) {
         Object[] ls = editableContextListeners.toArray();
         for (int i = 0; i < ls.length; i++)
            ((EditableContextListener)ls[i])
            .objectChanged(this, id);
      }
   }
}
