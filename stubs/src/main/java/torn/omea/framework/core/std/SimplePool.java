// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core.std;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/**
 * A pool with attribute slots (with their value class) and reference slots (with their target
 * pool id), e.g. new SimplePool("person").addAttribute("name", String.class).addReference("parent", "person").
 */
public class SimplePool implements OmeaPool {
   private final String id;
   private final Map<String, Class> attributes = new LinkedHashMap<String, Class>();
   private final Map<String, String> references = new LinkedHashMap<String, String>();

   public SimplePool(String id) {
      this.id = id;
   }

   public SimplePool addAttribute(String slot, Class valueClass) {
      attributes.put(slot, valueClass);
      return this;
   }

   public SimplePool addReference(String slot, String targetPoolId) {
      references.put(slot, targetPoolId);
      return this;
   }

   public String getId() {
      return id;
   }

   public Collection<String> getSlotCollection() {
      LinkedHashMap<String, Object> slots = new LinkedHashMap<String, Object>(attributes);
      slots.putAll(references);
      return Collections.unmodifiableCollection(slots.keySet());
   }

   public boolean isAttribute(String slot) {
      return attributes.containsKey(slot);
   }

   public boolean isReference(String slot) {
      return references.containsKey(slot);
   }

   /** Null for a slot that is not an attribute. */
   public Class getAttributeClass(String slot) {
      return attributes.get(slot);
   }

   /** Id of the pool a reference slot points to; null for a slot that is not a reference. */
   public String getReferenceTarget(String slot) {
      return references.get(slot);
   }

   public boolean equals(Object o) {
      return o instanceof SimplePool && ((SimplePool) o).id.equals(id);
   }

   public int hashCode() {
      return id.hashCode();
   }

   public String toString() {
      return id;
   }

   /** Id of an object of a SimplePool: (pool, key), with value equality. */
   public static class Id implements OmeaObjectId {
      private final SimplePool pool;
      private final Object key;

      public Id(SimplePool pool, Object key) {
         this.pool = pool;
         this.key = key;
      }

      public SimplePool getPool() {
         return pool;
      }

      public Object getKey() {
         return key;
      }

      public boolean equals(Object o) {
         if (!(o instanceof Id))
            return false;
         Id other = (Id) o;
         return pool.equals(other.pool) && key.equals(other.key);
      }

      public int hashCode() {
         return pool.hashCode() * 31 + key.hashCode();
      }

      public String toString() {
         return String.valueOf(key);
      }
   }
}
