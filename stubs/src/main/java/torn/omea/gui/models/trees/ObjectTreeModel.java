// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.trees;

import java.util.List;

import javax.swing.event.ChangeListener;

/** A tree of model objects below the invisible ROOT; listeners hear of every structure change. */
public interface ObjectTreeModel {
    Object ROOT = new Object() {
        public String toString() {
            return "ROOT";
        }
    };

    /** The children of parent in their order (empty for a leaf). */
    List<Object> getChildren(Object parent);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
