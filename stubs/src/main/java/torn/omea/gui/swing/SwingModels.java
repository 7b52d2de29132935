// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.swing;

import java.awt.Component;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.util.Disposable;

/** Swing models and renderers over the object models. The models returned are Disposable: dispose detaches them. */
public class SwingModels {
    private SwingModels() {
    }

    public static <T> ListModel createList(ObjectListModel<T> list, ObjectChangesModel<T> changes) {
        return new ListAdapter<T>(list, changes);
    }

    public static TreeModel createTree(ObjectTreeModel model, ObjectChangesModel... changes) {
        return new TreeAdapter(model, changes);
    }

    public static <T> TableModel createTable(ObjectListModel<T> rows, DefaultColumnModel<T> columns) {
        return new TableAdapter<T>(rows, columns);
    }

    public static ListCellRenderer createListRenderer(final ObjectPresentation presentation) {
        return new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean selected, boolean focused) {
                super.getListCellRendererComponent(list, title(presentation, value), index, selected, focused);
                setIcon(icon(presentation, value));
                return this;
            }
        };
    }

    public static TableCellRenderer createTableRenderer(final ObjectPresentation presentation) {
        return new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                setText(title(presentation, value));
                setIcon(icon(presentation, value));
            }
        };
    }

    /** The presentation's title; an unavailable title shows the reason. */
    private static String title(ObjectPresentation presentation, Object value) {
        if (value == null)
            return "";
        try {
            return presentation.getTitle(value);
        } catch (ResultUnavailableException e) {
            return e.toString();
        }
    }

    private static Icon icon(ObjectPresentation presentation, Object value) {
        if (value == null)
            return null;
        try {
            return presentation.getIcon(value);
        } catch (ResultUnavailableException e) {
            return null;
        }
    }

    private static class ListAdapter<T> extends AbstractListModel<T>
            implements Disposable, ListDataListener, ObjectChangesListener<T> {
        private final ObjectListModel<T> list;
        private final ObjectChangesModel<T> changes;

        ListAdapter(ObjectListModel<T> list, ObjectChangesModel<T> changes) {
            this.list = list;
            this.changes = changes;
            list.addListDataListener(this);
            changes.addObjectChangesListener(this);
        }

        public int getSize() {
            return list.getSize();
        }

        public T getElementAt(int index) {
            return list.getElementAt(index);
        }

        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }

        public void objectChanged(T object) {
            for (int i = 0, n = list.getSize(); i < n; i++)
                if (list.getElementAt(i).equals(object))
                    fireContentsChanged(this, i, i);
        }

        public void allObjectsChanged() {
            if (list.getSize() > 0)
                fireContentsChanged(this, 0, list.getSize() - 1);
        }

        public void dispose() {
            list.removeListDataListener(this);
            changes.removeObjectChangesListener(this);
        }
    }

    private static class TreeAdapter implements TreeModel, Disposable, ChangeListener, ObjectChangesListener {
        private final ObjectTreeModel model;
        private final ObjectChangesModel[] changes;
        private final EventListenerList listeners = new EventListenerList();

        TreeAdapter(ObjectTreeModel model, ObjectChangesModel[] changes) {
            this.model = model;
            this.changes = changes.clone();
            model.addChangeListener(this);
            for (ObjectChangesModel c : this.changes)
                c.addObjectChangesListener(this);
        }

        public Object getRoot() {
            return ObjectTreeModel.ROOT;
        }

        public Object getChild(Object parent, int index) {
            return model.getChildren(parent).get(index);
        }

        public int getChildCount(Object parent) {
            return model.getChildren(parent).size();
        }

        public boolean isLeaf(Object node) {
            return model.getChildren(node).isEmpty();
        }

        public int getIndexOfChild(Object parent, Object child) {
            return model.getChildren(parent).indexOf(child);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            throw new UnsupportedOperationException("the nodes are the model's objects and cannot be edited");
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }

        public void stateChanged(ChangeEvent e) {
            TreeModelEvent event = new TreeModelEvent(this, new Object[] {ObjectTreeModel.ROOT});
            for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
                l.treeStructureChanged(event);
        }

        public void objectChanged(Object object) {
            nodesChanged(new TreePath(ObjectTreeModel.ROOT), object);
        }

        public void allObjectsChanged() {
            nodesChanged(new TreePath(ObjectTreeModel.ROOT), null);
        }

        /** Reports the nodes below parent that equal object (every node when object is null). */
        private void nodesChanged(TreePath parent, Object object) {
            List<Object> children = model.getChildren(parent.getLastPathComponent());
            for (int i = 0; i < children.size(); i++) {
                Object child = children.get(i);
                if (object == null || child.equals(object)) {
                    TreeModelEvent event = new TreeModelEvent(this, parent, new int[] {i}, new Object[] {child});
                    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
                        l.treeNodesChanged(event);
                }
                nodesChanged(parent.pathByAddingChild(child), object);
            }
        }

        public void dispose() {
            model.removeChangeListener(this);
            for (ObjectChangesModel c : changes)
                c.removeObjectChangesListener(this);
        }
    }

    private static class TableAdapter<T> extends AbstractTableModel
            implements ExtendedTableModel, Disposable, ListDataListener {
        private final ObjectListModel<T> rows;
        private final DefaultColumnModel<T> columns;
        private Integer[] order = new Integer[0];
        private int sortColumn = -1;
        private boolean ascending = true;

        TableAdapter(ObjectListModel<T> rows, DefaultColumnModel<T> columns) {
            this.rows = rows;
            this.columns = columns;
            rows.addListDataListener(this);
            arrange();
        }

        /** Row order: the list's order, or sorted by the sort column's values (stable). */
        private void arrange() {
            order = new Integer[rows.getSize()];
            for (int i = 0; i < order.length; i++)
                order[i] = i;
            if (sortColumn != -1) {
                final int column = sortColumn;
                Arrays.sort(order, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        int c = Comparators.default_ascending.compare(value(a, column), value(b, column));
                        return ascending ? c : -c;
                    }
                });
            }
        }

        private Object value(int index, int column) {
            try {
                return columns.getFunction(column).getResult(rows.getElementAt(index));
            } catch (ResultUnavailableException e) {
                return null;
            }
        }

        public int getRowCount() {
            return order.length;
        }

        public int getColumnCount() {
            return columns.getColumnCount();
        }

        public String getColumnName(int column) {
            return columns.getTitle(column);
        }

        public Class<?> getColumnClass(int column) {
            return columns.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return value(order[row], column);
        }

        public boolean isSortingEnabled() {
            return true;
        }

        public void sortTable(int column, boolean ascending) {
            this.sortColumn = column;
            this.ascending = ascending;
            arrange();
            fireTableDataChanged();
        }

        public TableCellRenderer getColumnPreferredRenderer(int column) {
            return columns.getRenderer(column);
        }

        public int getColumnMinWidth(int column) {
            return columns.getMinWidth(column);
        }

        public int getColumnPreferredWidth(int column) {
            return columns.getPreferredWidth(column);
        }

        public int getColumnMaxWidth(int column) {
            return columns.getMaxWidth(column);
        }

        public void intervalAdded(ListDataEvent e) {
            listChanged();
        }

        public void intervalRemoved(ListDataEvent e) {
            listChanged();
        }

        public void contentsChanged(ListDataEvent e) {
            listChanged();
        }

        private void listChanged() {
            arrange();
            fireTableDataChanged();
        }

        public void dispose() {
            rows.removeListDataListener(this);
        }
    }
}
