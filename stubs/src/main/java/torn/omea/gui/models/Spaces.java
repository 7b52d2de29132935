// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.ObjectSpace;

public class Spaces {
    private Spaces() {
    }

    public static <T> ObjectSpace<T> javaClass(final Class<T> c) {
        return new ObjectSpace<T>() {
            public boolean contains(Object object) {
                return c.isInstance(object);
            }

            public String toString() {
                return "space of " + c.getName();
            }
        };
    }

    public static ObjectSpace<OmeaObjectId> omeaPool(final OmeaPool pool) {
        return new ObjectSpace<OmeaObjectId>() {
            public boolean contains(Object object) {
                return object instanceof OmeaObjectId && pool.equals(((OmeaObjectId) object).getPool());
            }

            public String toString() {
                return "space of pool " + pool.getId();
            }
        };
    }
}
