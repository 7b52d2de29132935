// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.util.Collection;

/** A view where the user selects model objects. */
public interface Selector {
    Component getPane();

    Object getSelectedItem();

    Collection getSelectedItems();

    void setSelectedItem(Object item);

    void addObjectSelectionListener(SelectedObjectListener listener);

    void removeObjectSelectionListener(SelectedObjectListener listener);

    void addSelectionListener(SelectionListener listener);
}
