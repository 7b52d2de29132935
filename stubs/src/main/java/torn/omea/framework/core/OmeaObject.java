// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/**
 * An object of a pool. Objects read from a context are read-only snapshots; getEditableCopy gives a
 * copy whose changes are reported to the editable context.
 */
public interface OmeaObject {
   OmeaObjectId getId();
   OmeaPool getPool();
   Object getAttribute(String slot);
   /** An OmeaObjectId or null. */
   Object getReference(String slot);
   void setAttribute(String slot, Object value) throws OmeaException;
   void setReference(String slot, OmeaObjectId value) throws OmeaException;
   OmeaObject getEditableCopy(EditableContext ctx) throws OmeaException;
   /** Marks the object for deletion on commit. */
   void makeTransitory() throws OmeaException;
   /** Marks a transitory new object for insertion on commit. */
   void makePermanent() throws OmeaException;
}
