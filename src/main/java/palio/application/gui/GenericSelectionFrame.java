/*
 * A modal SelectionFrame around a Selector. OK or a double-click on the selector passes the
 * selected item to the selection delegate and closes the frame. setSelectedObject forwards to the
 * selector, so the frame opens on the current value.
 */
package palio.application.gui;

import javax.swing.Box;
import javax.swing.JPanel;

import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.GenericActionListener;

/**
 * A convenience frame for selecting object by using a Selector.
 *
 */
public class GenericSelectionFrame extends SelectionFrame {
  private final Selector selector;

  public GenericSelectionFrame(Selector selector, String title) {
    super(title, true);
    this.selector = selector;

    // GenericActionListener calls this frame's method named "ok" on a double-click.
    Utils.onDoubleClick(selector.getPane(), new GenericActionListener(this, "ok"));

    JPanel pane = GUIUtils.createVerticalPanel();
    pane.add(Utils.createHorizontalStretcher(300));
    pane.add(selector.getPane());
    pane.add(Box.createVerticalStrut(4));
    pane.add(Utils.createMainButtonBar(new Object[] {createOkButton(), createCancelButton()}));
    setContentPane(pane);
    pack();
    
    CommonUIManager.installLookAndFeelHandler(this, getDisposables());
  }

  public void ok() {
    // The selected item is cast to OmeaObjectId, so any other item type throws ClassCastException.
    OmeaObjectId object = (OmeaObjectId)selector.getSelectedItem();
    select(object);
    close();
  }

  public void setSelectedObject(Object object) {
    selector.setSelectedItem(object);
  }
}
