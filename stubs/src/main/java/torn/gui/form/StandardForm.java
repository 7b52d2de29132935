// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import torn.gui.NumericField;
import torn.plug.DataSource;
import torn.util.NumberRange;

/**
 * A pane of labelled fields laid out in a grid: label column, control column and an optional
 * extra component (such as a "..." button) beside the control.
 */
public class StandardForm implements Form {

    public static final String SELECT_ALL_WHEN_FOCUSED = "selectAllWhenFocused";
    public static final String RIGHT_ALIGNED_NUMERIC_CONTROLS = "rightAlignedNumericControls";
    public static final String TEXT_FIELD_CONTROL_STYLE = "textFieldControlStyle";
    public static final String SIMPLE_DATE_CONTROL_PREFERRED_WIDTH = "simpleDateControlPreferredWidth";

    private static final Map defaults = new HashMap();

    public static void setDefaultProperty(Object key, Object value) {
        defaults.put(key, value);
    }

    private static boolean isDefaultSet(String key) {
        return Boolean.TRUE.equals(defaults.get(key));
    }

    private final JPanel pane = new JPanel(new GridBagLayout());
    private final JPanel filler = new JPanel();
    private boolean hasGrowingField;
    private final Map fields = new LinkedHashMap();
    private final List listeners = new ArrayList();
    private Map acceptedContents;
    private Object defaultFieldId;
    private int updating;

    public StandardForm() {
        filler.setOpaque(false);
    }

    /** One field: its label, the control holding the value and the access methods. */
    private abstract class Field implements FormField {
        final String label;
        final int flags;
        final JComponent control;
        final List components = new ArrayList();
        final List validators = new ArrayList();
        FieldGetMethod getMethod;
        FieldSetMethod setMethod;

        Field(String label, int flags, JComponent control) {
            this.label = label;
            this.flags = flags;
            this.control = control;
        }

        FocusListener selectAll;

        abstract void detach();

        /** With SELECT_ALL_WHEN_FOCUSED, the text is selected whenever the control gains focus. */
        void installSelectAll(final JTextComponent text) {
            if (!isDefaultSet(SELECT_ALL_WHEN_FOCUSED))
                return;
            selectAll = new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            text.selectAll();
                        }
                    });
                }
            };
            text.addFocusListener(selectAll);
        }

        void uninstallSelectAll(JTextComponent text) {
            if (selectAll != null)
                text.removeFocusListener(selectAll);
        }
    }

    private class TextField extends Field implements DocumentListener {
        final JTextComponent text;

        TextField(String label, int flags, JTextComponent text) {
            super(label, flags, text);
            this.text = text;
            text.getDocument().addDocumentListener(this);
            if ((flags & 0x20) != 0)
                text.setEditable(false);
            if (!(text instanceof JTextArea))
                installSelectAll(text);
        }

        public Object getContentsImpl() {
            return text.getText();
        }

        public void setContentsImpl(Object value) {
            text.setText(value == null ? "" : String.valueOf(value));
        }

        void detach() {
            text.getDocument().removeDocumentListener(this);
            uninstallSelectAll(text);
        }

        public void insertUpdate(DocumentEvent e) {
            controlChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            controlChanged();
        }

        public void changedUpdate(DocumentEvent e) {
            controlChanged();
        }
    }

    private class NumberField extends Field implements ChangeListener {
        final NumericField numeric;

        NumberField(String label, int flags, NumericField numeric) {
            super(label, flags, numeric);
            this.numeric = numeric;
            numeric.addChangeListener(this);
            if ((flags & 0x20) != 0)
                numeric.setEditable(false);
            Object right = defaults.get(RIGHT_ALIGNED_NUMERIC_CONTROLS);
            if (right != null)
                numeric.setHorizontalAlignment(Boolean.TRUE.equals(right) ? JTextField.RIGHT : JTextField.LEADING);
            installSelectAll(numeric);
        }

        /** Text that is there but does not parse as a number of the field's class. */
        boolean holdsInvalidText() {
            return numeric.getText().trim().length() > 0 && numeric.getValue(true) == null;
        }

        public Object getContentsImpl() {
            return numeric.getValue(true);
        }

        public void setContentsImpl(Object value) {
            numeric.setValue((Number) value);
        }

        void detach() {
            numeric.removeChangeListener(this);
            uninstallSelectAll(numeric);
        }

        public void stateChanged(ChangeEvent e) {
            controlChanged();
        }
    }

    private class ChoiceField extends Field implements ActionListener {
        final JComboBox combo;

        ChoiceField(String label, int flags, JComboBox combo) {
            super(label, flags, combo);
            this.combo = combo;
            combo.addActionListener(this);
        }

        public Object getContentsImpl() {
            return combo.getModel().getSelectedItem();
        }

        public void setContentsImpl(Object value) {
            // The model takes the value even when it is not (yet) one of its items.
            combo.getModel().setSelectedItem(value);
            combo.repaint();
        }

        void detach() {
            combo.removeActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            controlChanged();
        }
    }

    //                     *  *  *  *  *  adding fields

    public void addStringField(String id, String label, int flags) {
        addStringField(id, label, null, flags);
    }

    public void addStringField(String id, String label, Component extra, int flags) {
        JTextField text = (flags & 1) != 0 ? new JPasswordField(20) : new JTextField(20);
        TextField field = new TextField(label, flags, text);
        ControlStyle style = (ControlStyle) defaults.get(TEXT_FIELD_CONTROL_STYLE);
        if (style != null)
            style.setupComponent(text, flags);
        addField(id, field, text, extra, false);
    }

    public void addTextAreaField(String id, String label, int rows, int flags) {
        JTextArea text = new JTextArea(rows, 20);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        addField(id, new TextField(label, flags, text), new JScrollPane(text), null, true);
    }

    public void addNumericField(String id, String label, Class numericClass, NumberRange range, int flags) {
        // The range is checked by the validator FieldValidators.withinRange that callers add.
        addNumericField(id, label, numericClass, flags);
    }

    public void addNumericField(String id, String label, Class numericClass, int flags) {
        NumericField numeric = new NumericField(numericClass);
        addField(id, new NumberField(label, flags, numeric), numeric, null, false);
    }

    public void addChoiceField(Object id, String label, ComboBoxModel items, Component extra, int flags) {
        JComboBox combo = new JComboBox(items);
        addField(id, new ChoiceField(label, flags, combo), combo, extra, false);
    }

    private void addField(Object id, Field field, Component shown, Component extra, boolean grows) {
        int row = fields.size();
        fields.put(id, field);

        JLabel label = new JLabel(field.label);
        label.setLabelFor(field.control);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = grows ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
        c.gridx = 0;
        pane.add(label, c);

        c.gridx = 1;
        c.weightx = 1;
        c.weighty = grows ? 1 : 0;
        c.fill = grows ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        pane.add(shown, c);
        field.components.add(label);
        field.components.add(field.control);

        if (extra != null) {
            c.gridx = 2;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            pane.add(extra, c);
            field.components.add(extra);
        }

        // An empty row below the fields takes the spare height unless a text area does.
        hasGrowingField |= grows;
        pane.remove(filler);
        GridBagConstraints f = new GridBagConstraints();
        f.gridy = row + 1;
        f.gridx = 0;
        f.weighty = hasGrowingField ? 0 : 1;
        pane.add(filler, f);
        pane.revalidate();

        fireFieldAdded();
    }

    public void addFieldValidator(String id, FieldValidator validator) {
        field(id).validators.add(validator);
    }

    public void setFieldSetMethod(Object fieldId, FieldSetMethod m) {
        field(fieldId).setMethod = m;
    }

    public void setFieldGetMethod(Object fieldId, FieldGetMethod m) {
        field(fieldId).getMethod = m;
    }

    private Field field(Object id) {
        Field field = (Field) fields.get(id);
        if (field == null)
            throw new IllegalArgumentException("No field " + id + " in the form");
        return field;
    }

    //                     *  *  *  *  *  contents

    public Collection getFields() {
        return new ArrayList(fields.keySet());
    }

    public Object getField(Object fieldId) {
        Field field = field(fieldId);
        return field.getMethod != null ? field.getMethod.get(field) : field.getContentsImpl();
    }

    public void setField(Object fieldId, Object value) {
        setQuietly(fieldId, value);
        fireDataChanged();
    }

    /** Sets the value as if the user had entered it. */
    public void setFieldAsUser(String id, Object value) {
        setField(id, value);
    }

    private void setQuietly(Object fieldId, Object value) {
        Field field = field(fieldId);
        updating++;
        try {
            if (field.setMethod != null)
                field.setMethod.set(field, value);
            else
                field.setContentsImpl(value);
        } finally {
            updating--;
        }
    }

    public void clear() {
        for (Iterator it = fields.keySet().iterator(); it.hasNext(); )
            setQuietly(it.next(), null);
        fireDataChanged();
    }

    public void importData(DataSource source) {
        Collection offered = source.getFields();
        for (Iterator it = fields.keySet().iterator(); it.hasNext(); ) {
            Object id = it.next();
            if (offered.contains(id))
                setQuietly(id, source.getField(id));
        }
        fireDataChanged();
    }

    public void acceptContents() {
        acceptedContents = new HashMap();
        for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            acceptedContents.put(e.getKey(), ((Field) e.getValue()).getContentsImpl());
        }
    }

    /** Restores the contents last accepted; a form never accepted is cleared. */
    public void resetToAcceptedContents() {
        if (acceptedContents == null) {
            clear();
            return;
        }
        updating++;
        try {
            for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                ((Field) e.getValue()).setContentsImpl(acceptedContents.get(e.getKey()));
            }
        } finally {
            updating--;
        }
        fireDataChanged();
    }

    public void validateContents() throws FieldValidationException {
        for (Iterator it = fields.keySet().iterator(); it.hasNext(); ) {
            Object id = it.next();
            Field field = field(id);
            if (field instanceof NumberField && ((NumberField) field).holdsInvalidText())
                throw new FieldValidationException("Field \"" + field.label + "\" does not hold a valid number");
            Object value = getField(id);
            if ((field.flags & 0x2) != 0)
                FieldValidators.notNull().validate(field.label, value);
            for (Iterator v = field.validators.iterator(); v.hasNext(); )
                ((FieldValidator) v.next()).validate(field.label, value);
        }
    }

    //                     *  *  *  *  *  pane

    public JComponent getPane() {
        return pane;
    }

    public void setEnabled(boolean enabled) {
        for (Iterator it = fields.values().iterator(); it.hasNext(); ) {
            Field field = (Field) it.next();
            for (Iterator c = field.components.iterator(); c.hasNext(); )
                ((Component) c.next()).setEnabled(enabled);
        }
    }

    public void setFieldToolTipText(String id, String text) {
        Field field = field(id);
        field.control.setToolTipText(text);
        ((JComponent) field.components.get(0)).setToolTipText(text);
    }

    public void setDefaultField(String id) {
        field(id);
        defaultFieldId = id;
    }

    public void focusDefaultField() {
        if (defaultFieldId != null)
            focusField(defaultFieldId);
        else if (!fields.isEmpty())
            focusField(fields.keySet().iterator().next());
    }

    public void focusField(Object id) {
        final JComponent control = field(id).control;
        // The pane may not be showing yet (the frame calls this before it shows), so the request is
        // repeated once pending events, such as the window opening, have run.
        control.requestFocusInWindow();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                control.requestFocusInWindow();
            }
        });
    }

    //                     *  *  *  *  *  listeners

    public void addFormListener(FormListener l) {
        listeners.add(l);
    }

    private void controlChanged() {
        if (updating == 0)
            fireDataChanged();
    }

    private void fireDataChanged() {
        FormEvent e = new FormEvent(this);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((FormListener) ls[i]).dataChanged(e);
    }

    private void fireFieldAdded() {
        FormEvent e = new FormEvent(this);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((FormListener) ls[i]).fieldAdded(e);
    }

    public void dispose() {
        listeners.clear();
        for (Iterator it = fields.values().iterator(); it.hasNext(); )
            ((Field) it.next()).detach();
    }
}
