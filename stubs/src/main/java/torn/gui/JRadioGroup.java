// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** One radio button per item, stacked vertically; at most one item is selected. */
public class JRadioGroup extends JPanel {
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private final Object[] items;
    private final JRadioButton[] buttons;
    private final ButtonGroup group = new ButtonGroup();

    public JRadioGroup(Object[] items) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.items = items.clone();
        buttons = new JRadioButton[items.length];
        ItemListener selectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    fireStateChanged();
            }
        };
        for (int i = 0; i < items.length; i++) {
            buttons[i] = new JRadioButton(String.valueOf(items[i]));
            buttons[i].setAlignmentX(Component.LEFT_ALIGNMENT);
            buttons[i].addItemListener(selectionListener);
            group.add(buttons[i]);
            add(buttons[i]);
        }
    }

    public int getSelectedIndex() {
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected())
                return i;
        return -1;
    }

    public Object getSelectedItem() {
        int index = getSelectedIndex();
        return index == -1 ? null : items[index];
    }

    /** -1 clears the selection. */
    public void setSelectedIndex(int index) {
        if (index == getSelectedIndex())
            return;
        if (index == -1) {
            group.clearSelection();
            fireStateChanged();
        } else
            buttons[index].setSelected(true);
    }

    /** An item not in the group clears the selection. */
    public void setSelectedItem(Object item) {
        int index = -1;
        for (int i = 0; i < items.length; i++)
            if (items[i] == null ? item == null : items[i].equals(item)) {
                index = i;
                break;
            }
        setSelectedIndex(index);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (JRadioButton b : buttons)
            b.setEnabled(enabled);
    }

    public void addChangeListener(ChangeListener l) { listeners.add(l); }

    public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

    private void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
            l.stateChanged(e);
    }
}
