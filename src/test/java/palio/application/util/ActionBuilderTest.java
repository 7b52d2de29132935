/*
 * Checks the actions ActionBuilder makes for a list of persons stored on the local server:
 * creating by name, empty or through a reusable form, editing, deleting selected objects or a
 * whole set, and generic actions that follow a set or a selection. Each test connects to its own
 * service name through StandInServer and fills a ListSelector whose model holds person ids. Dialog
 * answers are queued in advance through ListSelector's answer helper, and shown holds the texts
 * the dialogs displayed. Records logged under palio.application are gathered in errors so failing
 * commits can be checked.
 */
package palio.application.util;

import static org.junit.Assert.*;
import static palio.application.ListSelector.*;
import static palio.application.StandInServer.createPerson;
import static palio.application.ListSelector.onEDT;

import java.awt.Frame;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import javax.swing.*;

import org.junit.*;

import palio.application.*;
import palio.application.gui.StandardFormFrame;
import palio.application.log.CommonsLogger;
import palio.application.session.OmeaEnvironment;
import torn.dynamic.Factory;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.sets.SimpleSetModel2;
import torn.omea.net.Client;
import torn.util.Function;

public class ActionBuilderTest {
   /**
    * A synchronized list, since handlers run on whichever thread logs.
    */
   static final List<LogRecord> errors = new Vector<>();
   /**
    * Fixed titles and questions; confirmItemDeletion gives Delete Ann? for a single object.
    */
   static final ActionLocale NAMES = new ActionLocale() {
      public String creation() { return "New person"; }
      public String edition() { return "Edit person"; }
      public String deletion() { return "Delete"; }
      public String confirmItemDeletion(String item) { return "Delete " + item + "?"; }
      public String confirmItemsDeletion() { return "Delete them all?"; }
   };
   /**
    * Builds a new form on each call with a name text field and a parent choice, the two fields the
    * actions fill and read.
    */
   static final Factory FORM = () -> {
      StandardForm form = new StandardForm();
      form.addStringField("name", "Name", 0);
      form.addChoiceField("parent", "Parent", new DefaultComboBoxModel(), null, 0);
      return form;
   };
   OmeaEnvironment env;
   ListSelector sel;
   boolean dropConnection;

   @BeforeClass
   public static void home() throws Exception {
      Home.setHomeDirectory(Files.createTempDirectory("t7").toFile());
      CommonsLogger.initialize();
      Logger.getLogger("palio.application").addHandler(new Handler() {
         public void publish(LogRecord r) { errors.add(r); }
         public void flush() {}
         public void close() {}
      });
   }

   /**
    * Connects to the named service, adds one person per name to the model in order, and returns
    * the first id, or null when no names are given.
    */
   private OmeaObjectId open(String service, String... names) throws Exception {
      env = StandInServer.connect(service);
      sel = new ListSelector();
      for (String name : names) sel.model.addElement(createPerson(env, name, null));
      return names.length > 0 ? (OmeaObjectId) sel.model.get(0) : null;
   }

   /**
    * Counts every person on the server, not only those in the list.
    */
   private int count() throws Exception {
      return env.context().select(Queries.all(env.pool("person"))).getObjects().size();
   }

   private Object slot(Object id, String slot) throws Exception {
      return env.context().get((OmeaObjectId) id).getAttribute(slot);
   }

   /**
    * Returns the showing frame with exactly this title, or null.
    */
   private static StandardFormFrame frame(String title) {
      for (Frame f : Frame.getFrames())
         if (f.isShowing() && title.equals(f.getTitle())) return (StandardFormFrame) f;
      return null;
   }

   @Test(timeout = 20000)
   public void createAsksForNameOrCreatesAtOnceAndSelects() throws Exception {
      open("ab-create");
      // Answers are queued before the action runs on the event thread: OK with Ann creates and
      // selects Ann; Cancel creates nothing and keeps the selection.
      Action ask = ActionBuilder.actionCreate(sel, ActionBuilder.createAskForName(sel.getPane(), env, "person"), NAMES);
      answer("OK", "Ann");
      onEDT(() -> { ask.actionPerformed(null); return null; });
      Object ann = sel.getSelectedItem();
      assertEquals("Ann", slot(ann, "name"));
      answer("Cancel", null);
      onEDT(() -> { ask.actionPerformed(null); return null; });
      assertEquals(1, count());
      assertSame(ann, sel.getSelectedItem());
      // createEmpty makes a nameless person at once, with no dialog, and selects it.
      ActionBuilder.actionCreate(sel, ActionBuilder.createEmpty(sel.getPane(), env, "person"), NAMES).actionPerformed(null);
      assertEquals(2, count());
      assertNotEquals(ann, sel.getSelectedItem());
      assertNull(slot(sel.getSelectedItem(), "name"));
   }

   @Test(timeout = 20000)
   public void createFormIsReusedPrefilledAndCancelsAFailingCommit() throws Exception {
      OmeaObjectId ann = open("ab-form", "Ann");
      sel.setSelectedItem(ann);
      // The initializer sets name and code on each new object; when dropConnection is set it also
      // disconnects env, so the commit fails.
      Action create = ActionBuilder.actionCreateForm(sel, "person", env, FORM, o -> {
         o.setAttribute("name", "init");
         o.setAttribute("code", "C");
         if (dropConnection) env.disconnect();
      }, NAMES);
      create.actionPerformed(null);
      StandardFormFrame f = frame("New person");
      // The parent field is prefilled with the selected item.
      assertEquals(ann, f.getForm().getField("parent"));
      f.getForm().setField("name", "Bob");
      f.ok();
      assertFalse(f.isShowing());
      Object bob = sel.getSelectedItem();
      assertEquals("Bob", slot(bob, "name"));
      assertEquals("C", slot(bob, "code"));
      assertEquals(ann, env.context().get((OmeaObjectId) bob).getReference("parent"));
      // The same frame is reused, with the name cleared and the parent now Bob, the selection left
      // by the last creation.
      create.actionPerformed(null);
      assertSame(f, frame("New person"));
      assertEquals("", f.getForm().getField("name"));
      assertEquals(bob, f.getForm().getField("parent"));
      dropConnection = true;
      errors.clear();
      // The failing commit keeps the form open, discards the pending changes and logs an error;
      // after reconnecting only Ann and Bob exist.
      f.ok();
      assertTrue(f.isShowing());
      assertFalse(env.sharedLocalContext().isDirty());
      assertFalse(errors.isEmpty());
      env = StandInServer.connect("ab-form");
      assertEquals(2, count());
      f.close();
      // A FormSetup takes the place of the parent prefill.
      ActionBuilder.actionCreateForm(sel, "person", env, FORM, null, form -> form.setField("name", "preset"), NAMES)
         .actionPerformed(null);
      f = frame("New person");
      assertEquals("preset", f.getForm().getField("name"));
      // With a FormSetup the parent field is left empty.
      assertNull(f.getForm().getField("parent"));
      f.close();
   }

   @Test(timeout = 20000)
   public void editFormSavesTheObjectItWasOpenedForAndRefusesACycle() throws Exception {
      OmeaObjectId ann = open("ab-edit", "Ann");
      OmeaObjectId bea = createPerson(env, "Bea", ann);
      // editForm gives a function that opens the form for the object passed; actionEdit applies it
      // to the selection and is disabled while nothing is selected.
      Function form = ActionBuilder.editForm(sel, env, "person", FORM, NAMES);
      Action edit = ActionBuilder.actionEdit(sel, form, NAMES);
      assertFalse(edit.isEnabled());
      form.invoke(bea);
      StandardFormFrame f = frame("Edit person");
      assertEquals("Bea", f.getForm().getField("name"));
      assertEquals(ann, f.getForm().getField("parent"));
      f.getForm().setField("name", "Beata");
      // Changing the selection while the form is open does not change which object is saved: Bea
      // is renamed.
      sel.setSelectedItem(ann);
      f.ok();
      assertFalse(f.isShowing());
      assertEquals("Beata", slot(bea, "name"));
      sel.setSelectedItem(ann);
      edit.actionPerformed(null);
      // Making Bea, Ann's child, the parent of Ann would form a cycle: the save is refused, the
      // form stays open, Ann keeps no parent and the logged error mentions an ancestor.
      f.getForm().setField("parent", bea);
      errors.clear();
      f.ok();
      assertTrue(f.isShowing());
      assertNull(env.context().get(ann).getReference("parent"));
      assertTrue(errors.get(0).getThrown().getMessage().contains("ancestor"));
      f.close();
   }

   @Test(timeout = 20000)
   public void deleteSelectedConfirmsNamingTheObjectOrAllAtOnce() throws Exception {
      open("ab-delete", "Ann", "Bea", "Cid");
      Action delete = ActionBuilder.actionDeleteSelected(sel, env, NAMES);
      assertFalse(delete.isEnabled());
      // Selecting enables the action; for one object the question names it, and No keeps all
      // three.
      sel.list.setSelectedIndex(0);
      assertTrue(delete.isEnabled());
      answer("No", null);
      onEDT(() -> { delete.actionPerformed(null); return null; });
      assertTrue(shown.contains("Delete Ann?"));
      assertEquals(3, count());
      answer("Yes", null);
      onEDT(() -> { delete.actionPerformed(null); return null; });
      assertEquals(2, count());
      // Two selected objects get the general question, and Yes deletes both.
      sel.list.setSelectionInterval(1, 2);
      answer("Yes", null);
      onEDT(() -> { delete.actionPerformed(null); return null; });
      assertTrue(shown.contains("Delete them all?"));
      assertEquals(0, count());
      // With no context the representation is the id's key, 7.
      assertEquals("7", ActionBuilder.getGenericRepresentation(null, new SimplePool.Id(new SimplePool("thing"), 7)));
      OmeaEnvironment things = new OmeaEnvironment(new ContextMetaData(new SimplePool("thing")
         .addAttribute("systemId", Long.class)), "ab-things", new StandInServer.Session());
      Client client = new Client("localhost", 5465, "demo", "demo");
      client.signIn();
      things.connect(client);
      OmeaObject thing = things.sharedLocalContext().newTransitoryObject(Queries.all(things.pool("thing")));
      // In a context it comes from the systemId attribute, null until set.
      assertNull(ActionBuilder.getGenericRepresentation(things.sharedLocalContext(), thing.getId()));
      thing.setAttribute("systemId", 7L);
      assertEquals("7", ActionBuilder.getGenericRepresentation(things.sharedLocalContext(), thing.getId()));
   }

   @Test(timeout = 20000)
   public void setActionsRefreshDeleteAllAndFollowTheSetOrSelection() throws Exception {
      OmeaObjectId ann = open("ab-set", "Ann", "Bea");
      SimpleSetModel2 set = new SimpleSetModel2(env.context(), Queries.all(env.pool("person")), env, 0, false);
      Object[] got = {null};
      Action any = ActionBuilder.actionGeneric("Any", "cool/plus.png", new Function(1) {
         public Object invoke(Object event) { return got[0] = "run"; }
      });
      // any is enabled only while the set has objects; the refresh action loads Ann and Bea into
      // it.
      ActionBuilder.enableWhenSetNotEmpty(set, any);
      assertFalse(any.isEnabled());
      ActionBuilder.defaultRefreshAction(set).actionPerformed(null);
      flush();
      assertEquals(2, set.getObjectCount());
      assertTrue(any.isEnabled());
      any.actionPerformed(null);
      assertEquals("run", got[0]);
      // Bound to the selector, the action passes the selected item to the function and is disabled
      // when nothing is selected.
      Action show = ActionBuilder.actionGeneric("Show", "cool/edit.png", sel, new Function(1) {
         public Object invoke(Object item) { return got[0] = item; }
      });
      assertFalse(show.isEnabled());
      sel.setSelectedItem(ann);
      show.actionPerformed(null);
      assertSame(ann, got[0]);
      sel.setSelectedItem(null);
      assertFalse(show.isEnabled());
      answer("Yes", null);
      // deleteAll asks once and, on Yes, deletes every object of the set, after which any is
      // disabled again.
      onEDT(() -> { ActionBuilder.deleteAll(sel.getPane(), env, NAMES).invoke(set); return null; });
      flush();
      assertEquals(0, count());
      assertFalse(any.isEnabled());
   }
}
