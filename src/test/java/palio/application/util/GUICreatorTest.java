/*
 * Tests the GUICreator and Swing factories that build buttons, tool bars, menus, popup menus and
 * button panels from Actions or object arrays. A '&' in a name marks the mnemonic letter and is
 * removed from the shown text. In menu data, a nested Object[] becomes a submenu titled by its
 * first element, and "-" becomes a separator. Built components must follow later changes to their
 * Action's name, tooltip, icons, enabled state and accelerator, and must not be kept alive by the
 * Action. Bad layout constants or bad entries raise IllegalArgumentException.
 */
package palio.application.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.*;

import org.junit.Test;

import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;

public class GUICreatorTest implements SwingConstants {
   /**
    * Counts actionPerformed calls on the actions made by action(); the accelerator check expects
    * exactly one.
    */
   int runs;

   /**
    * keysValues is read in pairs: a String key followed by its value.
    */
   private Action action(String name, Object... keysValues) {
      Action a = new AbstractAction(name) {
         public void actionPerformed(ActionEvent e) { runs++; }
      };
      for (int i = 0; i < keysValues.length; i += 2)
         a.putValue((String) keysValues[i], keysValues[i + 1]);
      return a;
   }

   /**
    * A 4x4 image with one coloured pixel at (1,1), the pixel the disabled-icon check later
    * samples.
    */
   private static ImageIcon icon(Color c) {
      BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
      image.setRGB(1, 1, c.getRGB());
      return new ImageIcon(image);
   }

   @Test(timeout = 20000)
   public void buildsButtonsMenusAndBarsThatFollowTheirActions() throws Exception {
      JButton save = GUICreator.createButton("Save &as");
      assertEquals("Save as", save.getText());
      assertEquals(KeyEvent.VK_A, save.getMnemonic());

      Action a = action("&Open", Action.SMALL_ICON, icon(Color.red));
      JToolBar bar = Swing.toolBar(false, a, "-", new JLabel());
      JButton b = (JButton) bar.getComponent(0);
      assertEquals(3, bar.getComponentCount());
      assertFalse(bar.isFloatable());
      assertEquals("Open", b.getToolTipText());
      // Tool bar buttons show only the icon; the name serves as the tooltip until
      // SHORT_DESCRIPTION is set.
      assertEquals("", b.getText());
      a.putValue(Action.SHORT_DESCRIPTION, "Opens");
      ImageIcon blue = icon(Color.blue), red = icon(Color.red);
      a.setEnabled(false);
      // greyRed is the disabled icon generated from the red icon; after SMALL_ICON changes, the
      // button must hold a different one.
      Icon greyRed = b.getDisabledIcon();
      a.putValue(Action.SMALL_ICON, blue);
      assertEquals("Opens", b.getToolTipText());
      assertSame(blue, b.getIcon());
      assertFalse(b.isEnabled());
      assertNotSame(greyRed, b.getDisabledIcon());
      // An explicit SmallIconDisabled value replaces the generated grey icon.
      a.putValue("SmallIconDisabled", red);
      assertSame(red, b.getDisabledIcon());
      a.setEnabled(true);

      // The accelerator is dispatched through processKeyBindings, so the bar is first placed in a
      // visible frame.
      JFrame frame = new JFrame();
      frame.add(bar);
      frame.pack();
      frame.setVisible(true);
      KeyStroke ctrlO = KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK);
      // The accelerator is set after the button already exists, and pressing Ctrl+O must still run
      // the action once.
      a.putValue(Action.ACCELERATOR_KEY, ctrlO);
      SwingUtilities.invokeAndWait(() -> SwingUtilities.processKeyBindings(
            new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_O, 'O')));
      assertEquals(1, runs);
      frame.dispose();

      // With text shown, renaming the action to "&Load" must update both the button text and its
      // mnemonic.
      JButton text = GUICreator.createButton(a, true);
      a.putValue(Action.NAME, "&Load");
      assertEquals("Load", text.getText());
      assertEquals(KeyEvent.VK_L, text.getMnemonic());

      Action item = action("&Print", "MenuItemIcon", icon(Color.red));
      JMenuBar menuBar = GUICreator.createMenuBar(new Object[] {
            new Object[] {"&File", item, "-", new Object[] {"&Recent", a}}, "-", new JMenu("Help")});
      JMenu file = menuBar.getMenu(0);
      assertEquals("File", file.getText());
      assertEquals(KeyEvent.VK_F, file.getMnemonic());
      assertEquals(3, file.getItemCount());
      assertEquals("Load", ((JMenu) file.getItem(2)).getItem(0).getText());
      assertEquals(3, menuBar.getComponentCount());
      JMenuItem print = file.getItem(0);
      item.setEnabled(false);
      assertFalse(print.isEnabled());
      // The disabled icon generated from the red icon is painted, and the sampled pixel must be
      // grey, with red, green and blue equal.
      BufferedImage grey = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
      ((ImageIcon) print.getDisabledIcon()).paintIcon(null, grey.getGraphics(), 0, 0);
      Color c = new Color(grey.getRGB(1, 1));
      assertTrue(c.getRed() == c.getGreen() && c.getGreen() == c.getBlue());
      item.putValue("MenuItemIcon", blue);
      // A second createDisabledIcon call for the same icon returns the very object the item uses.
      assertSame(GUICreator.createDisabledIcon(blue), print.getDisabledIcon());
      item.putValue("MenuItemIconDisabled", red);
      assertSame(red, print.getDisabledIcon());

      JPopupMenu popup = GUICreator.createPopupMenu(new Object[] {a, "-", new Object[] {"Sub", item}});
      assertEquals(3, popup.getComponentCount());
      assertEquals("Opens", ((JMenuItem) popup.getComponent(0)).getToolTipText());

      JComponent plain = new JPanel();
      assertSame(plain, Swing.border(plain, SharedBorders.empty4Pixels));
      assertNotSame(plain, Swing.border(plain, SharedBorders.blackLine));
   }

   @Test(timeout = 20000)
   public void aDiscardedMenuItemIsNotKeptByItsAction() throws Exception {
      Action kept = action("&Keep");
      // The item is held only weakly, and the loop runs the garbage collector up to 50 times, 20
      // ms apart, until the item is gone.
      java.lang.ref.WeakReference<JMenuItem> item = new java.lang.ref.WeakReference<>(GUICreator.createMenuItem(kept));
      for (int i = 0; i < 50 && item.get() != null; i++) {
         System.gc();
         Thread.sleep(20);
      }
      assertNull(item.get());
      // Keeps the Action reachable to the end, so the item's collection cannot come from the
      // Action itself being collected.
      java.lang.ref.Reference.reachabilityFence(kept);
   }

   /**
    * Passes only if r throws IllegalArgumentException; the AssertionError from fail() is not
    * caught.
    */
   private static void rejected(Runnable r) {
      try {
         r.run();
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }

   @Test
   public void badBarDataThrows() {
      Object[] ok = {action("x"), new JButton("y"), "-"};
      // A button bar accepts Actions, ready-made buttons and "-" entries.
      assertEquals(3, GUICreator.createButtonBar(VERTICAL, TOP, false, null, ok).getComponentCount());
      // The rejected inputs are a negative orientation, LEFT alignment for a vertical bar, an
      // Integer entry, TOP alignment for a horizontal panel, and an empty menu array.
      rejected(() -> GUICreator.createButtonBar(-1, 0, false, null, ok));
      rejected(() -> GUICreator.createButtonBar(VERTICAL, LEFT, false, null, ok));
      rejected(() -> GUICreator.createButtonBar(HORIZONTAL, 0, false, null, new Object[] {3}));
      rejected(() -> GUICreator.createButtonPanel(HORIZONTAL, TOP, 2, false, new Action[0]));
      rejected(() -> GUICreator.createMenuBar(new Object[] {new Object[0]}));
   }

   @Test
   public void verticalButtonPanelsShowTheirButtonsAtTheEdgeAlsoAfterRemoveAll() {
      // After removeAll and adding a new button, layout must still keep the inner grid at its
      // preferred size at the chosen edge; with a height of 200, BOTTOM puts it at y = 200 minus
      // the grid height.
      for (int align : new int[] {TOP, BOTTOM}) {
         JPanel panel = GUICreator.createButtonPanel(VERTICAL, align, 2, false, new Action[] {action("x")});
         panel.setSize(200, 200);
         panel.removeAll();
         panel.add(new JButton("y"));
         panel.doLayout();
         // The new button must end up inside the inner grid, not directly in the panel.
         java.awt.Container grid = (java.awt.Container) panel.getComponent(0);
         assertEquals(1, grid.getComponentCount());
         assertEquals(grid.getPreferredSize(), grid.getSize());
         assertEquals(align == TOP ? 0 : 200 - grid.getHeight(), grid.getY());
      }
   }
}
