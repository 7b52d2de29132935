/*
 * Adapts torn and Swing input components to the Control interface, so callers can read, write,
 * enable and observe values the same way. Most asControl overloads delegate directly to the
 * component's own value and change-listener methods. Text fields and combo boxes take no
 * ChangeListener, so each listener is wrapped in an EventForwarder that turns document or action
 * events into ChangeEvents whose source is the component. Removal finds that wrapper again by
 * scanning the component's listeners for the one holding the same ChangeListener. Combo box and
 * radio group controls can map item indexes to a caller-supplied values array.
 */
package palio.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import torn.gui.ColorField;
import torn.gui.DateField;
import torn.gui.JRadioGroup;
import torn.gui.NumericField;
import torn.gui.TimeField;
import torn.gui.TimestampField;
import torn.util.CollectionUtils;

public class Controls
{
  //                     *  *  *  *  *

  private final static class EventForwarder
    implements ActionListener, DocumentListener
  {
    /**
     * Matched by identity in findEventForwarderMasqueradingAs, which is how a later
     * removeChangeListener finds this wrapper.
     */
    final ChangeListener listener;
    /**
     * Used as the ChangeEvent source, so listeners see the component rather than the document or
     * the action event's source.
     */
    final Object field;

    EventForwarder(ChangeListener listener, Object field)
    {
      this.listener = listener;
      this.field    = field;
    }

    // implementation of ActionListener
    public void actionPerformed(final ActionEvent e)
    {
      listener.stateChanged(new ChangeEvent(field));
    }

    // implementation of DocumentListener
    public void changedUpdate(DocumentEvent e)
    {
    }

    // implementation of DocumentListener
    public void insertUpdate(DocumentEvent e)
    {
      // Only insertions and removals notify; changedUpdate ignores attribute changes. setText on
      // non-empty text fires a removal and then an insertion, so one setValue can notify listeners
      // twice.
      listener.stateChanged(new ChangeEvent(field));
    }

    // implementation of DocumentListener
    public void removeUpdate(DocumentEvent e)
    {
      listener.stateChanged(new ChangeEvent(field));
    }
  }

  //                     *  *  *  *  *

  private static EventForwarder findEventForwarderMasqueradingAs
    (EventListener[] listeners, ChangeListener changeListener)
  {
    // Returns the first match. If the same ChangeListener was added twice, each remove call
    // detaches only one wrapper. Returns null when nothing matches, and callers then leave the
    // listeners unchanged.
    for (int i = 0; i < listeners.length; i++) {
      EventListener i_listener = listeners[i];
      if (i_listener instanceof EventForwarder
          && ((EventForwarder)i_listener).listener == changeListener)
        return (EventForwarder)i_listener;
    }

    return null;
  }

  //                     *  *  *  *  *

  public static Control<Number> asControl(final NumericField field)
  {
    return new Control<Number>() {
        // The field handles ChangeListeners itself, so add and remove need no EventForwarder; the
        // date, time, timestamp and color overloads work the same way.
        public Number getValue() { return field.getValue(true);  }
        public void setValue(Number value) { field.setValue(value); }
        public void addChangeListener(ChangeListener l)
          { field.addChangeListener(l); }
        public void removeChangeListener(ChangeListener l)
          { field.removeChangeListener(l); }
        public boolean isEditable() { return field.isEditable(); }
        public void setEditable(boolean editable)
          { field.setEditable(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control<String> asControl(final JTextField field)
  {
    return new Control<String>() {
        public String getValue() { return field.getText(); }
        // null is stored as empty text, so getValue afterwards returns "" rather than null.
        public void setValue(String value) { field.setText(value == null ? "" : value); }
        // The forwarder is attached to the document current at this moment; a document set on the
        // field later carries none of these forwarders.
        public void addChangeListener(ChangeListener l)
          { field.getDocument().addDocumentListener
              (new EventForwarder(l, field)); }
        // The cast requires an AbstractDocument, the class that exposes getDocumentListeners; any
        // other document type makes this call fail with ClassCastException.
        public void removeChangeListener(ChangeListener l)
        {
          // The forwarder wrapping l is found again among the document's listeners.
          EventForwarder forwarder = findEventForwarderMasqueradingAs
            (((AbstractDocument)field.getDocument()).getDocumentListeners(), l);
          // If l was never added, the search returns null and nothing is removed.
          if (forwarder != null)
            field.getDocument().removeDocumentListener(forwarder);
        }
        public boolean isEditable() { return field.isEditable(); }
        public void setEditable(boolean editable)
          { field.setEditable(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control<Date> asControl(final DateField field)
  {
    return new Control<Date>() {
        public Date getValue() { return field.getValue();  }
        public void setValue(Date value) { field.setValue(value); }
        public void addChangeListener(ChangeListener l)
          { field.addChangeListener(l); }
        public void removeChangeListener(ChangeListener l)
          { field.removeChangeListener(l); }
        public boolean isEditable() { return field.isEditable(); }
        public void setEditable(boolean editable)
          { field.setEditable(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control<Date> asControl(final TimestampField field)
  {
    return new Control<Date>() {
        public Date getValue() { return field.getValue();  }
        public void setValue(Date value) { field.setValue(value); }
        public void addChangeListener(ChangeListener l)
          { field.addChangeListener(l); }
        public void removeChangeListener(ChangeListener l)
          { field.removeChangeListener(l); }
        public boolean isEditable() { return field.isEditable(); }
        public void setEditable(boolean editable)
          { field.setEditable(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control<Date> asControl(final TimeField field)
  {
    return new Control<Date>() {
        public Date getValue() { return field.getValue();  }
        public void setValue(Date value) { field.setValue(value); }
        public void addChangeListener(ChangeListener l)
          { field.addChangeListener(l); }
        public void removeChangeListener(ChangeListener l)
          { field.removeChangeListener(l); }
        public boolean isEditable() { return field.isEditable(); }
        public void setEditable(boolean editable)
          { field.setEditable(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control<Boolean> asControl(final AbstractButton field)
  {
    // Notifies on every selection change, including setSelected and so setValue.
    class ToggleButtonControl implements Control<Boolean>, ItemListener
    {
      /**
       * Kept by this control alone, so a listener added through another control for the same
       * button cannot be removed here.
       */
      private LinkedList<ChangeListener> listeners =
        new LinkedList<ChangeListener>();

      /**
       * Every asControl call registers a new item listener that stays on the button.
       */
      public ToggleButtonControl() { field.addItemListener(this); }

      public Boolean getValue() { return field.isSelected();  }
      /**
       * null counts as false, so setValue(null) clears the selection.
       */
      public void setValue(Boolean value) { field.setSelected(value != null && value); }

      public void addChangeListener(ChangeListener l) { listeners.add(l); }
      public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

      /**
       * A button has no editable flag, so editability maps to the enabled state and a non-editable
       * button is greyed out.
       */
      public boolean isEditable() { return field.isEnabled(); }
      public void setEditable(boolean editable) { field.setEnabled(editable); }
      public Component getPane() { return field; }

      public void itemStateChanged(ItemEvent e)
      {
        // The source is the button itself. The SELECTED or DESELECTED state is not passed on, so
        // listeners read it back through getValue.
        ChangeEvent event = new ChangeEvent(e.getSource());
        for (ChangeListener listener : listeners)
          listener.stateChanged(event);
      }
    };

    return new ToggleButtonControl();
  }

  //                     *  *  *  *  *

  public static Control<Color> asControl(final ColorField field)
  {
    return new Control<Color>() {
        public Color getValue() { return field.getValue();  }
        public void setValue(Color value) { field.setValue(value); }
        public void addChangeListener(ChangeListener l)
          { field.addChangeListener(l); }
        public void removeChangeListener(ChangeListener l)
          { field.removeChangeListener(l); }
        public boolean isEditable() { return field.isEditable(); }
        public void setEditable(boolean editable)
          { field.setEditable(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control<Object> asControl(final JComboBox field)
  { return asControl(field, null); }

  public static Control<Object> asControl(final JComboBox field, final Object[] values)
  {
    return new Control<Object>() {
        // Example with values {"A","B","C"}: selecting the second item returns "B", whatever that
        // item itself is.
        public Object getValue()
        {
          // When values are given, they must line up with the items by index; with nothing
          // selected the value is null.
          if (values == null)
            return field.getSelectedItem();
          else
            return field.getSelectedIndex() == -1 ? null : values[field.getSelectedIndex()];
        }

        public void setValue(Object value)
        {
          // Without values, the object is passed to setSelectedItem as is. With values, a value
          // absent from the array selects the first item instead of clearing the selection.
          if (values == null)
            field.setSelectedItem(value);
          else {
            int index = CollectionUtils.indexOf(values, value);
            if (index == -1)
              field.setSelectedIndex(0);
            else
              field.setSelectedIndex(index);
          }
        }

        // JComboBox fires action events for selection changes, including those made through
        // setValue, so listeners also hear changes made by code.
        public void addChangeListener(ChangeListener l)
          { field.addActionListener(new EventForwarder(l, field)); }

        public void removeChangeListener(ChangeListener l)
        {
          // getListeners returns every action listener on the combo box, including ones added
          // elsewhere; only an EventForwarder wrapping l can match.
          EventForwarder listener = findEventForwarderMasqueradingAs
            (field.getListeners(ActionListener.class), l);
          if (listener != null)
            field.removeActionListener(listener);
        }

        public boolean isEditable() { return field.isEnabled(); }
        public void setEditable(boolean editable)
          { field.setEnabled(editable); }
        public Component getPane() { return field; }
      };
  }

  //                     *  *  *  *  *

  public static Control asControl(JRadioGroup field)
  { return asControl(field, null); }

  /**
   * Index mapping works as in the JComboBox overload: values[i] stands for item i, an unknown
   * value selects index 0, and the one-argument overload passes null so the items are used
   * directly.
   */
  public static Control<Object> asControl(final JRadioGroup field, final Object[] values)
  {
    return new Control<Object>() {
        public Object getValue()
        {
          if (values == null)
            return field.getSelectedItem();
          else
            return field.getSelectedIndex() == -1 ? null : values[field.getSelectedIndex()];
        }

        public void setValue(Object value)
        {
          if (values == null)
            field.setSelectedItem(value);
          else {
            int index = CollectionUtils.indexOf(values, value);
            if (index == -1)
              field.setSelectedIndex(0);
            else
              field.setSelectedIndex(index);
          }
        }

        // The radio group takes ChangeListeners itself, so no EventForwarder wrapping is needed
        // here.
        public void addChangeListener(ChangeListener l)
          { field.addChangeListener(l); }
        public void removeChangeListener(ChangeListener l)
          { field.removeChangeListener(l); }

        public boolean isEditable() { return field.isEnabled(); }
        public void setEditable(boolean editable)
          { field.setEnabled(editable); }
        public Component getPane() { return field; }
      };
  }
}
