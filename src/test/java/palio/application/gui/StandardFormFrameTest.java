/*
 * Checks the StandardFormFrame flags through PersonFrame, a one-field subclass that counts
 * performAction calls and can refuse them. OK validates before performing, and Cancel and Escape
 * close the frame and restore the last accepted value. Clear and Revert edit the form, and Enter
 * acts as OK only when its flag is set. READ_ONLY and CLEAR_ON_SHOW change how the frame closes
 * and shows. The last test checks that each standard CommonFrame button calls its method. Home and
 * logging are set up first so that validation failures reach debug.log in the temporary directory.
 */
package palio.application.gui;

import static org.junit.Assert.*;
import static palio.application.ListSelector.find;
import static palio.application.gui.StandardFormFrame.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.log.CommonsLogger;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;

public class StandardFormFrameTest {
   static Path home;

   @BeforeClass
   public static void init() throws Exception {
      Home.setHomeDirectory((home = Files.createTempDirectory("frames")).toFile());
      CommonsLogger.initialize();
   }

   static class PersonFrame extends StandardFormFrame {
      boolean accept = true;
      int performed;

      PersonFrame(int flags) {
         super("Person", flags);
         // setupFrame runs before pack so the form and buttons exist when the frame is sized.
         setupFrame();
         pack();
      }

      protected Form createForm() {
         StandardForm form = new StandardForm();
         form.addStringField("name", "Name", 2);
         return form;
      }

      /**
       * accept decides whether the form's contents become the accepted values. Returning false
       * keeps the frame open.
       */
      protected boolean performAction() {
         performed++;
         if (accept)
            getForm().acceptContents();
         return accept;
      }
   }

   private static void key(PersonFrame f, int code) {
      // processKeyBindings starting from the content pane reaches the frame's Enter and Escape
      // bindings.
      SwingUtilities.processKeyBindings(new KeyEvent(f.getContentPane(), KeyEvent.KEY_PRESSED, 0, 0, code,
            KeyEvent.CHAR_UNDEFINED));
   }

   private static void show(PersonFrame f, String name) {
      f.setVisible(true);
      // The field is set after setVisible so that any clearing done on showing does not wipe the
      // value.
      f.getForm().setField("name", name);
   }

   @Test(timeout = 20000)
   public void okValidatesPerformsAndClosesAndCancelResets() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         PersonFrame f = new PersonFrame(CANCEL_BUTTON | CLEAR_BUTTON | REVERT_BUTTON | OK_ON_ENTER | CANCEL_ON_ESC);
         show(f, "");
         // An empty name fails validation, so the frame stays open, performAction is not called
         // and the failure is logged.
         find(f, AbstractButton.class, "OK").doClick();
         assertTrue(f.isVisible());
         assertEquals(0, f.performed);
         f.getForm().setField("name", "Ann");
         find(f, AbstractButton.class, "OK").doClick();
         assertFalse(f.isVisible());
         show(f, "Bob");
         // Escape and then Cancel discard "Bob" and restore "Ann", the last accepted value.
         key(f, KeyEvent.VK_ESCAPE);
         assertFalse(f.isVisible());
         assertEquals("Ann", f.getForm().getField("name"));
         show(f, "Bob");
         find(f, AbstractButton.class, "Cancel").doClick();
         assertFalse(f.isVisible());
         assertEquals("Ann", f.getForm().getField("name"));
         show(f, "Bob");
         find(f, AbstractButton.class, "Clear").doClick();
         assertEquals("", f.getForm().getField("name"));
         // Revert brings back the accepted "Ann" after Clear emptied the field.
         find(f, AbstractButton.class, "Revert").doClick();
         assertEquals("Ann", f.getForm().getField("name"));
         f.getForm().setField("name", "Eve");
         f.accept = false;
         // Enter calls performAction a second time, after the first call from Ann's OK. Because it
         // refuses, the frame stays visible and performed is 2.
         key(f, KeyEvent.VK_ENTER);
         assertTrue(f.isVisible());
         assertEquals(2, f.performed);
         f.dispose();
      });
      // The log is read after invokeAndWait returns and must hold the validation message.
      assertTrue(Files.readString(home.resolve("debug.log")).contains("Field \"Name\" requires"));
   }

   @Test(timeout = 20000)
   public void readOnlyAndClearOnShowAndNoKeysWithoutFlags() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         PersonFrame f = new PersonFrame(READ_ONLY);
         show(f, "");
         // Without OK_ON_ENTER and CANCEL_ON_ESC the keys do nothing. Under READ_ONLY, OK closes
         // the frame without calling performAction.
         key(f, KeyEvent.VK_ESCAPE);
         key(f, KeyEvent.VK_ENTER);
         assertTrue(f.isVisible());
         find(f, AbstractButton.class, "OK").doClick();
         assertFalse(f.isVisible());
         assertEquals(0, f.performed);
         f.dispose();

         f = new PersonFrame(CLEAR_ON_SHOW);
         show(f, "Bob");
         // close keeps the value. Clearing happens only when the frame is next shown.
         f.close();
         assertEquals("Bob", f.getForm().getField("name"));
         f.setVisible(true);
         assertEquals("", f.getForm().getField("name"));
         f.dispose();
      });
   }

   @Test(timeout = 20000)
   public void commonFrameButtonsCallTheirMethods() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         StringBuilder calls = new StringBuilder();
         CommonFrame f = new CommonFrame("Buttons") {
            protected void ok() { calls.append("ok "); }
            protected void cancel() { calls.append("cancel "); }
            protected void clear() { calls.append("clear "); }
            // The override calls super.close, so the frame actually hides, as the check below
            // confirms.
            public void close() { calls.append("close"); super.close(); }
         };
         f.setLayout(new java.awt.FlowLayout());
         for (JButton b : new JButton[] {f.createOkButton(), f.createCancelButton(), f.createClearButton(), f.createCloseButton()})
            f.add(b);
         f.setVisible(true);
         // The buttons are found by their text and clicked in this order, so calls records them in
         // the same order.
         for (String b : new String[] {"OK", "Cancel", "Clear", "Close"})
            find(f, AbstractButton.class, b).doClick();
         assertEquals("ok cancel clear close", calls.toString());
         assertFalse(f.isVisible());
         f.dispose();
      });
   }
}
