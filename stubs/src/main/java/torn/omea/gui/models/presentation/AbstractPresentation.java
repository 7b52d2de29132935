// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.presentation;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ResultUnavailableException;

/** Base of presentations: holds the space; subclasses give title and icon. */
public abstract class AbstractPresentation<T> implements ObjectPresentation<T> {
    private final ObjectSpace<T> space;

    protected AbstractPresentation(ObjectSpace<T> space) {
        this.space = space;
    }

    public ObjectSpace<T> getSpace() {
        return space;
    }

    public abstract String getTitle(T object) throws ResultUnavailableException;

    public abstract Icon getIcon(T object) throws ResultUnavailableException;
}
