// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.trees.ObjectTreeModel;

/** Selection of model objects in a JTree whose nodes are the objects of an ObjectTreeModel. */
public class TreeSelector implements Selector {
    private final JTree tree;
    private final Component view;
    private final ObjectTreeModel model;
    private final List<SelectedObjectListener> objectListeners = new CopyOnWriteArrayList<SelectedObjectListener>();
    private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<SelectionListener>();
    private Object selected;
    private boolean autoSelection;

    /** initialSelection (may be null): the object selected at the start. */
    public TreeSelector(JTree tree, Component view, ObjectTreeModel model, Object initialSelection) {
        this.tree = tree;
        this.view = view;
        this.model = model;
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                selectionChanged(e);
            }
        });
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                autoSelectLater();
            }
        });
        if (initialSelection != null)
            setSelectedItem(initialSelection);
    }

    private void selectionChanged(TreeSelectionEvent e) {
        List<Object> added = new ArrayList<Object>(), removed = new ArrayList<Object>();
        for (TreePath path : e.getPaths())
            (e.isAddedPath(path) ? added : removed).add(path.getLastPathComponent());
        Object previous = selected;
        selected = getSelectedItem();
        if (!removed.isEmpty())
            for (SelectionListener l : selectionListeners)
                l.someSelectionRemoved(removed);
        if (!added.isEmpty())
            for (SelectionListener l : selectionListeners)
                l.someSelectionAdded(added);
        if (previous != selected)
            for (SelectedObjectListener l : objectListeners)
                l.selectedObjectChanged(previous, selected);
    }

    /**
     * With auto selection on, an empty selection becomes the first row. This happens later on the
     * event thread, so listeners added right after this call hear of it.
     */
    public void setAutoSelectionEnabled(boolean enabled) {
        autoSelection = enabled;
        autoSelectLater();
    }

    private void autoSelectLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (autoSelection && tree.isSelectionEmpty() && tree.getRowCount() > 0)
                    tree.setSelectionRow(0);
            }
        });
    }

    public Component getPane() {
        return view;
    }

    public Object getSelectedItem() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : path.getLastPathComponent();
    }

    public Collection getSelectedItems() {
        List<Object> items = new ArrayList<Object>();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null)
            for (TreePath path : paths)
                items.add(path.getLastPathComponent());
        return items;
    }

    /** Selects the object wherever it is in the tree; null or an object not in the tree clears the selection. */
    public void setSelectedItem(Object item) {
        List<Object> path = new ArrayList<Object>();
        path.add(ObjectTreeModel.ROOT);
        if (item != null && find(item, path)) {
            TreePath treePath = new TreePath(path.toArray());
            tree.setSelectionPath(treePath);
            tree.scrollPathToVisible(treePath);
        } else
            tree.clearSelection();
    }

    private boolean find(Object item, List<Object> path) {
        for (Object child : model.getChildren(path.get(path.size() - 1))) {
            path.add(child);
            if (child.equals(item) || find(item, path))
                return true;
            path.remove(path.size() - 1);
        }
        return false;
    }

    public void addObjectSelectionListener(SelectedObjectListener listener) {
        objectListeners.add(listener);
    }

    public void removeObjectSelectionListener(SelectedObjectListener listener) {
        objectListeners.remove(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }
}
