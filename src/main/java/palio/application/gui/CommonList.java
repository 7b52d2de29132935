package palio.application.gui;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.Disposable;

/**
 * A common superclass for all torn list views.
 *
 * @param <K> elements type
 */
public class CommonList<K> extends JList
        implements Disposable, ObjectChangesListener<K> {
    private ObjectChangesModel<K> changes;

    /**
     * No changes listener is registered here, so allObjectsChanged fires only if someone registers
     * this list elsewhere.
     */
    public CommonList(ListModel nativeModel) {
        super(nativeModel);
        // enable tooltips
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public CommonList(ObjectListModel<K> model, ObjectChangesModel<K> changes) {
        super(SwingModels.createList(model, changes));
        this.changes = changes;
        changes.addObjectChangesListener(this);
        // enable tooltips
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Only a model implementing Disposable is disposed; any other ListModel is left alone. The
     * changes model stops telling this list.
     */
    public void dispose() {
        if (changes != null)
            changes.removeObjectChangesListener(this);
        ListModel model = getModel();
        if (model instanceof Disposable)
            ((Disposable) model).dispose();
    }

    /**
     * A single object change triggers nothing here; only a change to all objects rebuilds the UI.
     */
    public void objectChanged(Object object) {
    }

    /**
     * Reinstalls the list UI, dropping cell sizes that may no longer fit the changed objects.
     */
    public void allObjectsChanged() {
        updateUI();
    }
}
