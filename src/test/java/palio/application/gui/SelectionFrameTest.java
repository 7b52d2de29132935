/*
 * Checks GenericSelectionFrame as a picker over a ListSelector. While it is shown, its owner is
 * disabled. OK or a double click passes the selection to the delegate, while Escape and Cancel
 * close the frame without passing anything. The second test opens the frame through
 * FormUtils.createChoiceButton and a single-window popup and checks that the pick is written back
 * to the form field. Both tests run wholly on the event thread.
 */
package palio.application.gui;

import static org.junit.Assert.*;
import static palio.application.ListSelector.find;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;

import org.junit.Test;

import palio.application.ListSelector;

import torn.gui.DataModels;
import torn.gui.form.StandardForm;
import torn.gui.frame.TornFrame;
import torn.omea.framework.core.std.SimplePool;

public class SelectionFrameTest {
   static final SimplePool pool = new SimplePool("person");
   /**
    * Three ids from one pool serve as the list items.
    */
   static final Object[] ids = {new SimplePool.Id(pool, 1), new SimplePool.Id(pool, 2), new SimplePool.Id(pool, 3)};

   private static TornFrame owner(JComponent content) {
      TornFrame owner = new TornFrame("Owner");
      owner.add(content);
      owner.pack();
      owner.setVisible(true);
      return owner;
   }

   @Test(timeout = 20000)
   public void okOrDoubleClickSelectsEscapeAndCancelDoNot() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         JButton button = new JButton("x");
         TornFrame owner = owner(button);
         ListSelector selector = new ListSelector(ids);
         GenericSelectionFrame frame = new GenericSelectionFrame(selector, "Pick");
         // The parent frame is taken from the button's window, which is the owner that must be
         // disabled while the frame is shown.
         frame.setParentFrameFromComponent(button);
         List<Object> picked = new ArrayList<>();
         // Each round resets the delegate and the selection to ids[1], then closes the frame one
         // way. Only OK and the double click add to the list, so it ends with two copies of
         // ids[1].
         for (String how : new String[] {"OK", "Escape", "Cancel", "double"}) {
            frame.setSelectionDelegate(picked::add);
            frame.setSelectedObject(ids[1]);
            frame.setVisible(true);
            assertFalse(owner.isEnabled());
            // processKeyBindings passes Escape through the key bindings of the list and its
            // ancestors, so the frame's binding can act on it.
            if (how.equals("Escape"))
               SwingUtilities.processKeyBindings(new KeyEvent(selector.list, KeyEvent.KEY_PRESSED, 0, 0,
                     KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            else if (how.equals("double"))
               selector.list.dispatchEvent(new MouseEvent(selector.list, MouseEvent.MOUSE_CLICKED, 0,
                     InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
            else
               find(frame, AbstractButton.class, how).doClick();
            // The message names the round that failed.
            assertFalse(how, frame.isVisible());
            assertTrue(owner.isEnabled());
         }
         assertEquals(List.of(ids[1], ids[1]), picked);
         frame.dispose();
         owner.dispose();
      });
   }

   @Test(timeout = 20000)
   public void choiceButtonPopsFrameWithFieldValueAndSetsThePick() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         ListSelector selector = new ListSelector(ids);
         StandardForm form = new StandardForm();
         JButton choose = (JButton) FormUtils.createChoiceButton(form, "parent",
               WindowPopupManager.createSingleWindow(() -> new GenericSelectionFrame(selector, "Pick")));
         FormUtils.addChoiceField(form, "parent", "Parent", true, DataModels.createListModel(ids), choose);
         TornFrame owner = owner(form.getPane());
         form.setField("parent", ids[2]);
         choose.doClick();
         // The frame is found as the window that contains the selector's pane.
         GenericSelectionFrame frame = (GenericSelectionFrame) SwingUtilities.getWindowAncestor(selector.getPane());
         assertTrue(frame.isVisible());
         assertFalse(owner.isEnabled());
         // Opening the frame preselects the field's current value, ids[2].
         assertSame(ids[2], selector.getSelectedItem());
         selector.list.setSelectedIndex(0);
         find(frame, AbstractButton.class, "OK").doClick();
         assertFalse(frame.isVisible());
         // OK writes the pick from index 0, ids[0], back to the parent field.
         assertSame(ids[0], form.getField("parent"));
         frame.dispose();
         owner.dispose();
      });
   }
}
