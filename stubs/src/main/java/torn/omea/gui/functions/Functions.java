// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.functions;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;

public class Functions {
    private Functions() {
    }

    /** The identity function over instances of c. */
    public static <T> ObjectFunctionModel<T, T> same(Class<T> c) {
        return new ThisFunction<T>(Spaces.javaClass(c));
    }
}
