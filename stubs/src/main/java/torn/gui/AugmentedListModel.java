// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** The extra items first (e.g. "(none)" on top of a choice list), then the base model's items, following its changes. */
public class AugmentedListModel extends AbstractListModel implements ListDataListener {
    private final ListModel base;
    private final Object[] extraItems;

    public AugmentedListModel(ListModel base, Object[] extraItems) {
        this.base = base;
        this.extraItems = extraItems.clone();
        base.addListDataListener(this);
    }

    public int getSize() { return extraItems.length + base.getSize(); }

    public Object getElementAt(int index) {
        return index < extraItems.length ? extraItems[index] : base.getElementAt(index - extraItems.length);
    }

    public void intervalAdded(ListDataEvent e) {
        fireIntervalAdded(this, shift(e.getIndex0()), shift(e.getIndex1()));
    }

    public void intervalRemoved(ListDataEvent e) {
        fireIntervalRemoved(this, shift(e.getIndex0()), shift(e.getIndex1()));
    }

    public void contentsChanged(ListDataEvent e) {
        if (e.getIndex0() < 0)
            fireContentsChanged(this, -1, -1);
        else
            fireContentsChanged(this, shift(e.getIndex0()), shift(e.getIndex1()));
    }

    private int shift(int index) {
        return index + extraItems.length;
    }
}
