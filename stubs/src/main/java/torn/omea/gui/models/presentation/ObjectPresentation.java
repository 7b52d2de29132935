// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.presentation;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ResultUnavailableException;

/** Title and icon shown for the objects of a space. */
public interface ObjectPresentation<T> {
    ObjectSpace<T> getSpace();

    String getTitle(T object) throws ResultUnavailableException;

    Icon getIcon(T object) throws ResultUnavailableException;
}
