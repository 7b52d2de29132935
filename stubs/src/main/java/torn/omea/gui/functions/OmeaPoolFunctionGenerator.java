// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/** Turns OMEA functions of one pool into functions over ids that read the object through a context. */
public class OmeaPoolFunctionGenerator {
    private final OmeaPool pool;
    private final OmeaContext context;

    public OmeaPoolFunctionGenerator(OmeaPool pool, OmeaContext context) {
        this.pool = pool;
        this.context = context;
    }

    public ObjectFunctionModel<OmeaObjectId, Object> convert(OmeaFunction function) {
        return convert(function, Object.class);
    }

    public <K> ObjectFunctionModel<OmeaObjectId, K> convert(final OmeaFunction function, final Class<K> valueClass) {
        return new ObjectFunctionModel<OmeaObjectId, K>() {
            public K getResult(OmeaObjectId id) throws ResultUnavailableException {
                if (!pool.equals(id.getPool()))
                    throw new ResultUnavailableException(id + " is not in pool " + pool.getId());
                OmeaObject object;
                try {
                    object = context.get(id);
                } catch (OmeaException e) {
                    throw new ResultUnavailableException(e);
                }
                if (object == null)
                    throw new ResultUnavailableException("no object " + id);
                Object value = function.evaluate(object);
                if (value != null && !valueClass.isInstance(value))
                    throw new ResultUnavailableException(value + " is not a " + valueClass.getName());
                return valueClass.cast(value);
            }
        };
    }
}
