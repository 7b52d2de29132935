// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/** A function whose value depends only on the object; subclasses give getResult. */
public abstract class StaticFunction<I, O> implements ObjectFunctionModel<I, O> {
    protected final ObjectSpace<I> space;

    public StaticFunction(ObjectSpace<I> space) {
        this.space = space;
    }

    public abstract O getResult(I object) throws ResultUnavailableException;
}
