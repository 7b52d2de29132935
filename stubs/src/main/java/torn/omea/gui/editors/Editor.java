// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.editors;

import java.awt.Component;

import torn.util.VetoException;

/** Edits one item at a time in its pane. */
public interface Editor {
    void startEditing(Object item);

    void stopEditing();

    void cancelEditing() throws VetoException;

    Component getPane();
}
