/*
 * A base frame that reports a chosen object to a SelectionDelegate through select(). Escape
 * triggers cancel(). close() clears the delegate, so a reused frame reports nothing until a new
 * delegate is set.
 */
package palio.application.gui;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import torn.delegate.SelectionDelegate;
import torn.util.GenericActionListener;

public class SelectionFrame extends CommonFrame {
  protected SelectionDelegate selectionDelegate;

  /**
   * When justSelection is true, the frame is modal.
   */
  public SelectionFrame(String title, boolean justSelection) {
    super(title);
    if ( justSelection )
      setModal(true);
    getRootPane().registerKeyboardAction(new GenericActionListener(this, "cancel"),
                                         KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
    this.selectionDelegate = selectionDelegate;
  }

  protected void select(Object object) {
    if ( selectionDelegate != null )
      selectionDelegate.objectSelected(object);
  }

  /**
   * Does nothing here; subclasses override it to preselect an object.
   */
  public void setSelectedObject(Object object) {    
  }

  public void cancel() {
    close();
  }

  public void close() {
    selectionDelegate = null;
    super.close();
  }
}
