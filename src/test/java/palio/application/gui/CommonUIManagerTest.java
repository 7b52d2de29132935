/*
 * Checks the look that CommonUIManager.initGUI installs on forms, tool and bar buttons, icons,
 * message dialogs and the report for uncaught exceptions. It also checks that a look-and-feel
 * handler follows UIManager changes only until it is disposed. init points Home at a fresh
 * temporary directory and starts logging before initGUI runs, so debug.log and feedback.log are
 * created there, and waitForLog polls those files.
 */
package palio.application.gui;

import static org.junit.Assert.*;
import static palio.application.ListSelector.onEDT;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;

import javax.swing.*;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.IconUIResource;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.ListSelector;
import palio.application.log.CommonsLogger;
import palio.application.util.GUICreator;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.form.StandardForm;
import torn.gui.frame.TornFrame;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class CommonUIManagerTest {
   static File home;

   @BeforeClass
   public static void init() throws Exception {
      // The home directory must be set before CommonsLogger.initialize so the log files land in
      // the directory that waitForLog reads.
      Home.setHomeDirectory(home = Files.createTempDirectory("ui").toFile());
      CommonsLogger.initialize();
      SwingUtilities.invokeAndWait(CommonUIManager::initGUI);
   }

   private static String waitForLog(String name, String text) throws Exception {
      File log = new File(home, name);
      // Polls up to 50 times at 100 ms, about 5 s. On timeout it still reads the file, which
      // throws if the log was never created.
      for (int i = 0; i < 50 && !(log.exists() && Files.readString(log.toPath()).contains(text)); i++)
         Thread.sleep(100);
      return Files.readString(log.toPath());
   }

   @Test(timeout = 20000)
   public void initGUISetsFormsButtonsIconsDialogsAndErrorReport() throws Exception {
      StandardForm form = new StandardForm();
      form.addStringField("name", "Name", 0);
      form.addStringField("id", "Id", 0x20);
      form.addNumericField("n", "N", Integer.class, 0);
      Component[] c = form.getPane().getComponents();
      // The form pane holds components as label and field pairs, so the fields sit at indexes 1, 3
      // and 5.
      JTextField name = (JTextField) c[1], id = (JTextField) c[3];
      Border plain = UIManager.getBorder("TextField.border");
      assertSame(plain, name.getBorder());
      // The field added with flag 0x20 gets its own border, but its insets equal the plain
      // border's, so its size does not change.
      assertNotSame(plain, id.getBorder());
      assertEquals(plain.getBorderInsets(name), id.getBorder().getBorderInsets(id));
      assertEquals(SwingConstants.RIGHT, ((JTextField) c[5]).getHorizontalAlignment());
      name.setText("abc");
      for (FocusListener l : name.getFocusListeners())
         l.focusGained(new FocusEvent(name, FocusEvent.FOCUS_GAINED));
      // The empty invokeAndWait lets any work the focus listener queued run before the test checks
      // that gaining focus selects all the text.
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals("abc", name.getSelectedText());

      Action a = new AbstractAction("Go") {
         public void actionPerformed(ActionEvent e) { }
      };
      // Tool and bar buttons must use 90% of the label font size. For example, a 12 pt label font
      // gives 10.8 pt.
      float small = UIManager.getFont("Label.font").getSize2D() * 0.9f;
      AbstractButton tool = (AbstractButton) GUICreator.createToolBar(new Object[] {a}).getComponent(0);
      assertEquals(small, tool.getFont().getSize2D(), 0.01);
      assertSame(SharedBorders.empty3Pixels, tool.getBorder());
      // Rollover on a tool button, like selection on a toggle button below, replaces the shared
      // three-pixel empty border with a compound one.
      tool.getModel().setRollover(true);
      assertTrue(tool.getBorder() instanceof CompoundBorder);
      AbstractButton barButton = (AbstractButton) GUICreator.createButtonBar(true, new Object[] {a}).getComponent(0);
      assertEquals(small, barButton.getFont().getSize2D(), 0.01);
      assertEquals(SwingConstants.BOTTOM, barButton.getVerticalTextPosition());
      JToggleButton toggle = CommonUIManager.createToggleToolBarButton(a);
      assertSame(SharedBorders.empty3Pixels, toggle.getBorder());
      toggle.setSelected(true);
      assertTrue(toggle.getBorder() instanceof CompoundBorder);

      assertTrue(UIManager.getIcon("Tree.expandedIcon") instanceof IconUIResource);
      assertSame(ResourceManager.getIcon("icon/designer.png").getImage(), new TornFrame("t").getIconImage());

      MessageDialogStyle style = MessageDialogStyle.getGlobalInstance();
      style.showErrorMessage(null, "Disk full");
      assertTrue(waitForLog("debug.log", "Disk full").contains("Disk full"));
      // ListSelector.answer sets the reply in advance, so the input dialog run by onEDT returns
      // "green" without user input.
      ListSelector.answer("green", null);
      assertEquals("green", onEDT(() -> style.showInputDialog(null, "Colour?", "Pick", new Object[] {"red", "green"}, "red")));

      // An exception thrown on the event thread must reach the handler installed by initGUI, which
      // writes a heading and the message to feedback.log.
      SwingUtilities.invokeLater(() -> { throw new IllegalStateException("kaboom"); });
      String feedback = waitForLog("feedback.log", "kaboom");
      assertTrue(feedback, feedback.contains("An error has occurred") && feedback.contains("kaboom"));
   }

   @Test(timeout = 20000)
   public void lookAndFeelHandlerRefreshesUntilDisposed() throws Exception {
      // The look-and-feel switches run on the event thread, and checked exceptions are wrapped so
      // that invokeAndWait reports them.
      SwingUtilities.invokeAndWait(() -> { try { lookAndFeel(); } catch (Exception e) { throw new RuntimeException(e); } });
   }

   private void lookAndFeel() throws Exception {
      String metal = UIManager.getLookAndFeel().getClass().getName();
      JButton alone = new JButton();
      Disposables disposables = new Disposables();
      CommonUIManager.installLookAndFeelHandler(alone, disposables);
      Object ui = alone.getUI();
      UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
      // While the handler is installed, switching to Nimbus replaces the button's UI. After
      // dispose, switching back to the first look and feel leaves the Nimbus UI in place.
      assertNotSame(ui, ui = alone.getUI());
      disposables.dispose();
      UIManager.setLookAndFeel(metal);
      assertSame(ui, alone.getUI());
   }
}
