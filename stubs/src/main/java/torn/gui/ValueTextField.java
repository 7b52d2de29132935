// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Text field base of the value fields: tells its ChangeListeners of every edit and every setValue. */
abstract class ValueTextField extends JTextField {
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private boolean settingText;

    ValueTextField(int columns) {
        super(columns);
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { userChanged(); }
            public void removeUpdate(DocumentEvent e) { userChanged(); }
            public void changedUpdate(DocumentEvent e) { }
        });
    }

    private void userChanged() {
        if (!settingText)
            fireStateChanged();
    }

    /** Replaces the text as one change: listeners hear a single event. */
    void setValueText(String text) {
        settingText = true;
        try {
            setText(text);
        } finally {
            settingText = false;
        }
        fireStateChanged();
    }

    public void addChangeListener(ChangeListener l) { listeners.add(l); }

    public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

    private void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
            l.stateChanged(e);
    }
}
