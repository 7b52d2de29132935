// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DataModels {
    public static ComboBoxModel createComboBoxModel(Object[] items) {
        return new DefaultComboBoxModel(items);
    }

    /** A combo box model showing the list model's items and following its changes; nothing is selected at first. */
    public static ComboBoxModel createComboBoxModel(ListModel model) {
        return new ListComboBoxModel(model);
    }

    public static ListModel createListModel(Object[] items) {
        final Object[] copy = items.clone();
        return new AbstractListModel() {
            public int getSize() { return copy.length; }
            public Object getElementAt(int index) { return copy[index]; }
        };
    }

    private static class ListComboBoxModel extends AbstractListModel implements ComboBoxModel, ListDataListener {
        private final ListModel model;
        private Object selectedItem;

        ListComboBoxModel(ListModel model) {
            this.model = model;
            model.addListDataListener(this);
        }

        public int getSize() { return model.getSize(); }

        public Object getElementAt(int index) { return model.getElementAt(index); }

        public Object getSelectedItem() { return selectedItem; }

        public void setSelectedItem(Object item) {
            if (item == null ? selectedItem == null : item.equals(selectedItem))
                return;
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }

        public void intervalAdded(ListDataEvent e) { fireIntervalAdded(this, e.getIndex0(), e.getIndex1()); }

        /** A selected item no longer in the list is unselected. */
        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
            for (int i = 0; i < getSize(); i++)
                if (getElementAt(i).equals(selectedItem))
                    return;
            setSelectedItem(null);
        }

        public void contentsChanged(ListDataEvent e) { fireContentsChanged(this, e.getIndex0(), e.getIndex1()); }
    }
}
