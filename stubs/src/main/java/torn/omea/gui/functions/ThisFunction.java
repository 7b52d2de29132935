// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/** Identity over the objects of a space. */
public class ThisFunction<T> implements ObjectFunctionModel<T, T> {
    private final ObjectSpace<T> space;

    public ThisFunction(ObjectSpace<T> space) {
        this.space = space;
    }

    public T getResult(T object) throws ResultUnavailableException {
        if (object != null && !space.contains(object))
            throw new ResultUnavailableException(object + " is outside " + space);
        return object;
    }
}
