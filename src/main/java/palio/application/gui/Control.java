package palio.application.gui;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * The <tt>Control</tt> class provides an uniform interface for nearly all
 * torn and Java Swing components.
 */
public interface Control<O>
{
  /** Returns the control's value. The returned value must be compatible
      with the control type. */
  public O getValue();
  /** Sets the control's value. The set value must be compatible with
      the control type. */
  public void setValue(O value);
  /** Adds listener that is notified every time the
      <tt>Control.getValue()</tt> result changes. */
  public void addChangeListener(ChangeListener l);
  /** Removes listener previously added by
      <tt>Control.addChangeListener()</tt>. The same object must be passed. */
  public void removeChangeListener(ChangeListener l);
  /** Returns <tt>true</tt> if the control is editable. */
  public boolean isEditable();
  /** Activates or deactivates the control. */
  public void setEditable(boolean v);
  /** Returns whole AWT/Swing pane, that would normally be added to a pan. */
  public Component getPane();
};
