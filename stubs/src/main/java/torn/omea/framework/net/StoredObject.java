// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.net;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * An object of the stand-in server: a slot map. Without an owner it is a read-only snapshot; an
 * editable copy reports each change to its owner.
 */
class StoredObject implements OmeaObject {
   final SimplePool.Id id;
   final Map<String, Object> slots;
   private final EditableContext owner;
   /** Transitory objects are not stored on commit (a stored one is deleted). */
   boolean transitory;
   /** Whether the object was read from the store (so a commit updates rather than inserts it). */
   final boolean stored;

   StoredObject(SimplePool.Id id, Map<String, Object> slots, EditableContext owner,
                boolean transitory, boolean stored) {
      this.id = id;
      this.slots = new HashMap<String, Object>(slots);
      this.owner = owner;
      this.transitory = transitory;
      this.stored = stored;
   }

   StoredObject copy(EditableContext newOwner) {
      return new StoredObject(id, slots, newOwner, transitory, stored);
   }

   public OmeaObjectId getId() {
      return id;
   }

   public OmeaPool getPool() {
      return id.getPool();
   }

   public Object getAttribute(String slot) {
      return slots.get(slot);
   }

   public Object getReference(String slot) {
      return slots.get(slot);
   }

   public void setAttribute(String slot, Object value) throws OmeaException {
      checkEditable();
      if (!id.getPool().isAttribute(slot))
         throw new OmeaException("Pool " + id.getPool().getId() + " has no attribute " + slot);
      slots.put(slot, value);
      owner.notifyObjectChanged(this);
   }

   public void setReference(String slot, OmeaObjectId value) throws OmeaException {
      checkEditable();
      String target = id.getPool().getReferenceTarget(slot);
      if (target == null)
         throw new OmeaException("Pool " + id.getPool().getId() + " has no reference " + slot);
      if (value != null && !target.equals(value.getPool().getId()))
         throw new OmeaException("Reference " + slot + " must point to pool " + target);
      slots.put(slot, value);
      owner.notifyObjectChanged(this);
   }

   public OmeaObject getEditableCopy(EditableContext ctx) {
      return copy(ctx);
   }

   public void makeTransitory() throws OmeaException {
      checkEditable();
      transitory = true;
      owner.notifyObjectChanged(this);
   }

   public void makePermanent() throws OmeaException {
      checkEditable();
      transitory = false;
      owner.notifyObjectChanged(this);
   }

   private void checkEditable() throws OmeaException {
      if (owner == null)
         throw new OmeaException("Object " + id + " is read-only; change an editable copy");
   }
}
