// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.lists;

import javax.swing.ListModel;

/** An ordered list of model objects; its list events say where objects were inserted or removed. */
public interface ObjectListModel<T> extends ListModel<T> {
}
