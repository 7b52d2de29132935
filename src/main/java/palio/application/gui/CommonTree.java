package palio.application.gui;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.Disposable;

/**
 * A common superclass for all torn trees.
 *
 */
public class CommonTree extends JTree
        implements Disposable, ObjectChangesListener {
    private ObjectChangesModel[] changes = {};

    public CommonTree(TreeModel nativeModel) {
        super(nativeModel);
        // enable tooltips
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Every changes model gets this tree as a listener; an empty varargs array registers none.
     */
    public CommonTree(ObjectTreeModel model, ObjectChangesModel... changes) {
        super(SwingModels.createTree(model, changes));
        this.changes = changes;
        for (ObjectChangesModel<Object> changesModel : changes)
            changesModel.addObjectChangesListener(this);
        // enable tooltips
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Only a model implementing Disposable is disposed; any other TreeModel is left alone. The
     * changes models stop telling this tree.
     */
    public void dispose() {
        for (ObjectChangesModel<Object> changesModel : changes)
            changesModel.removeObjectChangesListener(this);
        TreeModel model = getModel();
        if (model instanceof Disposable)
            ((Disposable) model).dispose();
    }

    /**
     * A single object change triggers nothing here; only a change to all objects rebuilds the UI.
     */
    public void objectChanged(Object object) {
    }

    /**
     * Reinstalls the tree UI so node sizes are recomputed for the changed objects.
     */
    public void allObjectsChanged() {
        updateUI();
    }
}
