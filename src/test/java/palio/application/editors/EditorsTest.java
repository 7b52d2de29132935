/*
 * Tests the entity editors that Editors builds against a named service connection, with a form
 * holding one required name field and an editor whose item comes from a ListSelector. Each test
 * connects to a new service, creates Ann and Bea, selects Ann, then drives Save and Cancel, the
 * question asked by cancelEditing, commits made through a second connection, a reconnect or
 * disposal. An extra module placed in a second tab makes saving fail, veto or count loads.
 */
package palio.application.editors;

import static org.junit.Assert.*;
import static palio.application.ListSelector.*;
import static palio.application.StandInServer.createPerson;
import static palio.application.ListSelector.onEDT;

import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.*;

import palio.application.*;
import palio.application.log.CommonsLogger;
import palio.application.session.OmeaEnvironment;
import palio.application.util.BOLikeContext;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.editors.Editor;
import torn.util.*;

public class EditorsTest {
   OmeaEnvironment env;
   BOLikeContext context;
   /**
    * JUnit builds a new test instance for each test, so the form and the fields below are not
    * shared between tests.
    */
   StandardForm form = new StandardForm();
   ListSelector sel;
   Editor editor;
   OmeaObjectId ann, bea;

   @BeforeClass
   public static void home() throws Exception {
      Home.setHomeDirectory(Files.createTempDirectory("t7").toFile());
      CommonsLogger.initialize();
   }

   /** A name form (value required) in an editor that follows the selector. */
   private void open(String service, EditorModule... more) throws Exception {
      env = StandInServer.connect(service);
      ann = createPerson(env, "Ann", null);
      bea = createPerson(env, "Bea", null);
      context = new BOLikeContext(env.context());
      form.addStringField("name", "Name", 2);
      sel = new ListSelector(ann, bea);
      EditorModule module = Editors.createFormEditorModule("Main", context, form);
      // With no extra module the default editor is used; otherwise a tabbed editor holds the form
      // first and the extra module second.
      editor = more.length == 0 ? Editors.createDefaultEntityEditor(context, sel, module)
         : Editors.createDefaultTabbedEntityEditor(context, sel, new EditorModule[] {module, more[0]});
      // Connected before Ann is selected, so that selection loads her into the form.
      Editors.connectSelectorToEditor(editor, sel);
      select(ann);
   }

   private void select(Object item) throws Exception {
      sel.setSelectedItem(item);
      flush();
   }

   private JButton button(String text) {
      return find((java.awt.Container) editor.getPane(), JButton.class, text);
   }

   /**
    * Reads through the environment's own context, so only committed values are seen, not pending
    * edits.
    */
   private Object stored(OmeaObjectId id) throws Exception {
      return env.context().get(id).getAttribute("name");
   }

   @Test(timeout = 20000)
   public void selectionLoadsTheFormAndSaveCommitsTheEdit() throws Exception {
      open("ed-save");
      assertEquals("Ann", form.getField("name"));
      // Component 1 of the form pane is enabled while an item is selected; the next test shows it
      // disabled with no selection.
      assertTrue(form.getPane().getComponent(1).isEnabled());
      assertFalse(button("Save").isEnabled());
      form.setFieldAsUser("name", "Anna");
      assertTrue(button("Save").isEnabled() && button("Cancel").isEnabled());
      button("Save").doClick();
      flush();
      assertEquals("Anna", stored(ann));
      assertFalse(button("Save").isEnabled());
      assertSame(ann, sel.getSelectedItem());
   }

   @Test(timeout = 20000)
   public void saveValidatesCancelReloadsAndOutsideCommitsOrNoSelectionRefresh() throws Exception {
      open("ed-rules");
      // A blank name fails the required check: nothing is stored and Save stays enabled.
      form.setFieldAsUser("name", " ");
      button("Save").doClick();
      flush();
      assertEquals("Ann", stored(ann));
      assertTrue(button("Save").isEnabled());
      button("Cancel").doClick();
      assertEquals("Ann", form.getField("name"));
      assertFalse(button("Cancel").isEnabled());
      // A second connection to the same service commits a change; with no pending edit after
      // Cancel, the editor loads it.
      BOLikeContext elsewhere = StandInServer.connect("ed-rules").sharedLocalContext();
      elsewhere.getEditable(ann).setAttribute("name", "Ania");
      elsewhere.commitChanges();
      assertEquals("Ania", form.getField("name"));
      // With no selection the form is cleared and its input disabled.
      select(null);
      assertEquals("", form.getField("name"));
      assertFalse(form.getPane().getComponent(1).isEnabled());
   }

   @Test(timeout = 20000)
   public void cancelEditingAsksYesNoOrCancel() throws Exception {
      open("ed-ask");
      form.setFieldAsUser("name", "Anna");
      // Each answer is set up before the call, because cancelEditing asks on the event thread and
      // waits: Cancel vetoes, No keeps the stored name, Yes commits "Anna".
      answer("Cancel", null);
      try {
         onEDT(() -> { editor.cancelEditing(); return null; });
         fail("Cancel must veto");
      } catch (VetoException expected) {}
      answer("No", null);
      onEDT(() -> { editor.cancelEditing(); return null; });
      assertEquals("Ann", stored(ann));
      answer("Yes", null);
      onEDT(() -> { editor.cancelEditing(); return null; });
      assertEquals("Anna", stored(ann));
   }

   @Test(timeout = 20000)
   public void aFailedCommitOnYesVetoesTheCancel() throws Exception {
      // This module's save disconnects the environment, so the commit after Yes fails and the
      // cancel is vetoed.
      open("ed-fail", new AbstractEditorModule("Drop") {
         public java.awt.Component getPane() { return new javax.swing.JPanel(); }
         public void clearContent() {}
         public void save(Object item) { env.disconnect(); }
      });
      form.setFieldAsUser("name", "Anna");
      answer("Yes", null);
      try {
         onEDT(() -> { editor.cancelEditing(); return null; });
         fail("A failed commit must veto");
      } catch (VetoException expected) {}
   }

   @Test(timeout = 20000)
   public void aVetoingModuleCancelsAllPendingChanges() throws Exception {
      // This module vetoes every save; the pending change is then dropped from the context, while
      // Save stays enabled.
      open("ed-veto", new AbstractEditorModule("Veto") {
         public java.awt.Component getPane() { return new javax.swing.JPanel(); }
         public void clearContent() {}
         public void save(Object item) throws VetoException { throw new VetoException(); }
      });
      form.setFieldAsUser("name", "Anna");
      button("Save").doClick();
      assertFalse(context.isDirty());
      assertEquals("Ann", stored(ann));
      assertTrue(button("Save").isEnabled());
   }

   @Test(timeout = 20000)
   public void ownListenersAddAndOutsideCommitsOrReconnectsReloadOnceUnmodifiedUntilDisposed() throws Exception {
      // Each setContent adds 1 and each listener call adds 100, so loads and notifications are
      // counted apart: 101 is the load on opening plus one heard change.
      int[] loads = {0};
      AbstractEditorModule counter = new AbstractEditorModule("Count") {
         public java.awt.Component getPane() { return new javax.swing.JPanel(); }
         public void clearContent() {}
         public void setContent(Object item) { loads[0]++; }
         public void save(Object item) {}
      };
      open("ed-outside", counter);
      counter.addContentChangeListener(e -> loads[0] += 100);
      counter.fireContentChanged();
      assertEquals(101, loads[0]);
      assertTrue(button("Save").isEnabled());
      BOLikeContext elsewhere = StandInServer.connect("ed-outside").sharedLocalContext();
      elsewhere.getEditable(ann).setAttribute("name", "Ania");
      elsewhere.commitChanges();
      // The outside commit reloads once, 101 + 1 = 102, and clears the modified state.
      assertEquals(102, loads[0]);
      assertFalse(button("Save").isEnabled());
      counter.fireContentChanged();
      env.disconnect();
      torn.omea.net.Client client = new torn.omea.net.Client("localhost", 5465, "demo", "demo");
      client.signIn();
      env.connect(client);
      assertFalse(button("Save").isEnabled());
      ((Disposable) editor).dispose();
      elsewhere.getEditable(ann).setAttribute("name", "Anne");
      elsewhere.commitChanges();
      // 203 = 102 + 100 for the second fired change + 1 for the load after reconnecting; the
      // commit after dispose adds nothing.
      assertEquals(203, loads[0]);
   }

   @Test(timeout = 20000)
   public void synchronizedSelectorsFollowEachOtherUntilDisposed() throws Exception {
      ListSelector left = new ListSelector("a", "b"), right = new ListSelector("a", "b");
      Disposable link = Editors.synchronizeSelector(left, right);
      left.setSelectedItem("b");
      assertEquals("b", right.getSelectedItem());
      right.setSelectedItem("a");
      assertEquals("a", left.getSelectedItem());
      // Left counts its own change and the one copied from right; the copy does not bounce back to
      // add more events.
      assertEquals(2, left.events);
      link.dispose();
      left.setSelectedItem("b");
      assertEquals("a", right.getSelectedItem());
   }
}
