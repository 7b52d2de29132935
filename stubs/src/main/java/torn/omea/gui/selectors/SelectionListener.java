// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.selectors;

import java.util.Collection;

public interface SelectionListener {
    void someSelectionAdded(Collection items);

    void someSelectionRemoved(Collection items);
}
