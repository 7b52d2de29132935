/*
 * Checks how DataTransfer copies values between a StandardForm and OMEA objects. The form has name
 * and note text fields and a parent choice field listing null, Ann and Bob. Importing fills fields
 * from matching slots, and exporting writes only fields that match a slot. displayDataInForm keeps
 * the form in step with a ListSelector and disables its fields when nothing is selected.
 */
package palio.application.util;

import static org.junit.Assert.*;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import palio.application.ListSelector;
import palio.application.StandInServer;
import palio.application.session.OmeaEnvironment;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;

public class DataTransferTest {
   final StandardForm form = new StandardForm();
   OmeaEnvironment env;
   OmeaObjectId ann, bob;

   void setUp(String service) throws Exception {
      env = StandInServer.connect(service);
      ann = StandInServer.createPerson(env, "Ann", null);
      bob = StandInServer.createPerson(env, "Bob", ann);
      form.addStringField("name", "Name", 0);
      form.addStringField("note", "Note", 0);
      form.addChoiceField("parent", "Parent", new DefaultComboBoxModel(new Object[] { null, ann, bob }), null, 0);
   }

   @Test
   public void formAndObjectExchangeSlots() throws Exception {
      setUp("t6-transfer");
      // parent is a reference slot, so the choice field receives the id of Bob's parent, ann.
      DataTransfer.importDataFromObject(form, env.context().get(bob));
      assertEquals("Bob", form.getField("name"));
      assertEquals(ann, form.getField("parent"));
      form.setField("name", "Robert");
      form.setField("note", "not a slot");
      form.setField("parent", bob);
      BOLikeContext context = env.sharedLocalContext();
      // Values are exported into an editable copy from the shared local context, so the server
      // keeps the old name until commitChanges.
      OmeaObject copy = context.getEditable(ann);
      DataTransfer.exportDataToObject(copy, form);
      assertEquals("Robert", copy.getAttribute("name"));
      assertEquals(bob, copy.getReference("parent"));
      // The object has no note slot, so that form field is skipped.
      assertNull(copy.getAttribute("note"));
      context.commitChanges();
      assertEquals("Robert", env.context().get(ann).getAttribute("name"));
   }

   @Test(timeout = 20000)
   public void formFollowsSelection() throws Exception {
      setUp("t6-display");
      ListSelector selector = new ListSelector(ann, bob);
      // Run on the event dispatch thread because both the form and the selector are Swing
      // components.
      SwingUtilities.invokeAndWait(() -> {
         DataTransfer.displayDataInForm(env.context(), form, selector, true);
         // Before any selection the checked field is disabled; selecting an object enables it.
         assertFalse(form.getPane().getComponent(1).isEnabled());
         selector.setSelectedItem(bob);
         assertEquals("Bob", form.getField("name"));
         assertEquals(ann, form.getField("parent"));
         assertTrue(form.getPane().getComponent(1).isEnabled());
         // The typed text is overwritten by the next selection rather than kept.
         form.setField("name", "typed");
         selector.setSelectedItem(ann);
         assertEquals("Ann", form.getField("name"));
         // Ann has no parent, so the choice field shows null.
         assertNull(form.getField("parent"));
         selector.setSelectedItem(null);
         // Clearing the selection sets the text field to an empty string and disables it again.
         assertEquals("", form.getField("name"));
         assertFalse(form.getPane().getComponent(1).isEnabled());
      });
   }
}
