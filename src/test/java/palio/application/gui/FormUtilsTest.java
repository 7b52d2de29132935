/*
 * Builds a StandardForm with the FormUtils helpers. It checks the empty choice added to combo
 * boxes, the messages for required, length and range rules, and the browse button of the save-file
 * field. Validation is tested by fixing one field at a time, so each message names the next
 * failing field. save clicks the button asynchronously and then polls for the file chooser,
 * because the dialog would otherwise block the event thread.
 */
package palio.application.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torn.gui.DataModels;
import torn.gui.form.FieldValidationException;
import torn.gui.form.StandardForm;
import torn.util.NumberRange;

public class FormUtilsTest {
   /**
    * Returns "" when validation passes, otherwise the exception message, which the test searches
    * for a field label.
    */
   private static String error(StandardForm form) {
      try {
         form.validateContents();
         return "";
      } catch (FieldValidationException e) {
         return e.getMessage();
      }
   }

   /**
    * Searches the component tree depth first for a JFileChooser and returns null if there is none.
    */
   private static JFileChooser chooser(Component c) {
      if (c instanceof JFileChooser)
         return (JFileChooser) c;
      if (c instanceof Container)
         for (Component child : ((Container) c).getComponents())
            if (chooser(child) != null)
               return chooser(child);
      return null;
   }

   /** Clicks the button, then answers the save dialog it opens. */
   private static void save(JButton button, Consumer<JFileChooser> answer) throws Exception {
      // invokeLater is used because doClick opens a dialog that does not return until answered,
      // and invokeAndWait would wait forever.
      SwingUtilities.invokeLater(button::doClick);
      for (;;) {
         Thread.sleep(50);
         for (Window w : Window.getWindows())
            if (w.isShowing() && chooser(w) != null) {
               SwingUtilities.invokeAndWait(() -> answer.accept(chooser(w)));
               // The empty task waits until the events from closing the dialog, including the
               // field update, have run.
               SwingUtilities.invokeAndWait(() -> { });
               return;
            }
      }
   }

   @Test(timeout = 20000)
   public void fieldsCarryTheirValidatorsAndNullChoice() throws Exception {
      StandardForm form = new StandardForm();
      FormUtils.addChoiceField(form, "colour", "Colour", false, DataModels.createListModel(new Object[] {"red"}), null);
      FormUtils.addChoiceField(form, "size", "Size", true, DataModels.createListModel(new Object[] {"S", "M"}), null);
      FormUtils.addStringField(form, "name", "Name", true, 5);
      FormUtils.addTextAreaField(form, "notes", "Notes", false, 4);
      FormUtils.addNumerField(form, "age", "Age", Integer.class, false, false, new NumberRange(0, 150));
      FormUtils.addSaveFileField(form, "file", "File", "Save as", "out.txt");
      Component[] c = form.getPane().getComponents();

      JComboBox colour = (JComboBox) c[1];
      // The field created with false gets a "(none)" entry first, so a one-item list shows 2
      // items. The required "size" field keeps its two items with no extra entry. Selecting
      // "(none)" reads as null.
      assertEquals("(none)", colour.getItemAt(0));
      assertEquals(2, colour.getItemCount());
      assertEquals(2, ((JComboBox) c[3]).getItemCount());
      assertNull(form.getField("colour"));
      form.setField("colour", "red");
      assertEquals("red", form.getField("colour"));
      colour.setSelectedIndex(0);
      assertNull(form.getField("colour"));

      // "size" was added as required and has nothing selected, so it fails first.
      assertTrue(error(form).contains("Size"));
      form.setField("size", "M");
      assertTrue(error(form).contains("Name"));
      // "Alexander" has 9 characters, more than the 5 given for name, so name still fails. "Ann"
      // passes.
      form.setField("name", "Alexander");
      assertTrue(error(form).contains("Name"));
      form.setField("name", "Ann");
      // "Long text" has 9 characters, which is over the notes limit of 4. The empty string passes.
      form.setField("notes", "Long text");
      assertTrue(error(form).contains("Notes"));
      form.setField("notes", "");
      // 151 is outside the range 0 to 150. Once age is cleared to null, the only remaining error
      // names the empty file field.
      form.setField("age", 151);
      assertTrue(error(form).contains("Age"));
      form.setField("age", null);
      assertTrue(error(form).contains("File"));

      // The browse button is the second-to-last component of the pane.
      JButton browse = (JButton) c[c.length - 2];
      File target = new File(System.getProperty("java.io.tmpdir"), "report.txt");
      save(browse, chooser -> {
         // The chooser opens with the default name and title that were given to addSaveFileField.
         assertEquals("out.txt", chooser.getSelectedFile().getName());
         assertEquals("Save as", chooser.getDialogTitle());
         chooser.setSelectedFile(target);
         chooser.approveSelection();
      });
      assertEquals(target.getPath(), form.getField("file"));
      // The second opening starts at the file chosen before. Cancelling leaves the field value
      // unchanged.
      save(browse, chooser -> {
         assertEquals(target, chooser.getSelectedFile());
         chooser.cancelSelection();
      });
      assertEquals(target.getPath(), form.getField("file"));
      assertEquals("", error(form));
   }
}
