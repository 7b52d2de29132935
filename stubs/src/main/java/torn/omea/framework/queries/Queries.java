// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.queries;

import java.util.Collection;
import java.util.Date;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunction;

public class Queries {
   public static Query all(OmeaPool pool) {
      return new FixedQuery(pool, true);
   }

   public static Query none(OmeaPool pool) {
      return new FixedQuery(pool, false);
   }

   public static Query and(final Query a, final Query b) {
      return new Query() {
         public OmeaPool getPool() {
            return a.getPool();
         }
         public boolean matches(OmeaObject object) {
            return a.matches(object) && b.matches(object);
         }
      };
   }

   /** Objects whose reference slot points to one of the ids. */
   public static Query refAccessOneOf(final OmeaPool pool, final String refSlot, final Collection ids) {
      return new Query() {
         public OmeaPool getPool() {
            return pool;
         }
         public boolean matches(OmeaObject object) {
            Object target = object.getReference(refSlot);
            return target != null && ids.contains(target);
         }
      };
   }

   /** Objects whose date value is not before the given date (inclusive). */
   public static Query isAfterOrEqual(final OmeaFunction f, final Date value) {
      return new Query() {
         public OmeaPool getPool() {
            return f.getPool();
         }
         public boolean matches(OmeaObject object) {
            Object v = f.evaluate(object);
            return v instanceof Date && ((Date) v).getTime() >= value.getTime();
         }
      };
   }

   /** Objects whose date value is not after the given date (inclusive). */
   public static Query isBeforeOrEqual(final OmeaFunction f, final Date value) {
      return new Query() {
         public OmeaPool getPool() {
            return f.getPool();
         }
         public boolean matches(OmeaObject object) {
            Object v = f.evaluate(object);
            return v instanceof Date && ((Date) v).getTime() <= value.getTime();
         }
      };
   }
}
