/*
 * Checks OmeaEnvironment against the local server with a two-pool schema: pool a has a name and an
 * up reference to a, pool b only a name. Objects are created through the shared local context and
 * committed, then read back through a Kind type, whose presentation titles each object with its
 * pool and name, and through the environment's cached renderers and labels. The connection is
 * closed and reopened to check that the context object survives. The second test checks the order
 * in which refreshment participants are started.
 */
package palio.application.session;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.junit.Test;

import palio.application.ListSelector;
import palio.application.StandInServer;
import palio.application.util.BOLikeContext;
import torn.omea.framework.core.*;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.RefreshmentCoordinationParticipant;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.net.Client;

public class OmeaEnvironmentTest {
   /** A type whose objects show as "pool:name". */
   static class Kind extends OmeaType {
      /**
       * env.getType later returns the instance built for a pool.
       */
      Kind(OmeaEnvironment env, String pool) { super(env, pool); }
      public String lang(String text, String... args) { return text; }
      public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
         return new AbstractPresentation<OmeaObjectId>(space()) {
            public String getTitle(OmeaObjectId id) throws ResultUnavailableException {
               // The title is the type, a colon and the name, so an object of b named x shows as
               // b:x.
               return type() + ":" + attribute("name").getResult(id);
            }
            public Icon getIcon(OmeaObjectId id) { return null; }
         };
      }
   }

   final OmeaEnvironment env = new OmeaEnvironment(new ContextMetaData(
      new SimplePool("a").addAttribute("name", String.class).addReference("up", "a"),
      new SimplePool("b").addAttribute("name", String.class)), "t6-env", new StandInServer.Session());
   final Kind a = new Kind(env, "a"), b = new Kind(env, "b");

   /**
    * Signs in a new client and connects env; called again after disconnect.
    */
   void connect() throws Exception {
      Client client = new Client("localhost", 5465, "demo", "demo");
      client.signIn();
      env.connect(client);
   }

   /**
    * Builds a transitory object in the pool, sets its name and, only when given, its up reference,
    * makes it permanent, commits it to the server and returns its id.
    */
   OmeaObjectId create(String pool, String name, OmeaObjectId up) throws Exception {
      BOLikeContext c = env.sharedLocalContext();
      OmeaObject o = c.newTransitoryObject(Queries.all(env.pool(pool)));
      o.setAttribute("name", name);
      if (up != null) o.setReference("up", up);
      o.makePermanent();
      c.commitChanges();
      return o.getId();
   }

   @Test(timeout = 20000)
   public void typesReadAndListObjectsOfTheServer() throws Exception {
      connect();
      assertTrue(env.isConnected() && env.context().isOpen());
      OmeaObjectId root = create("a", "root", null), leaf = create("a", "leaf", root), other = create("b", "x", null);
      a.all();
      ListSelector.flush();
      // Only root and leaf belong to a; the object of b is not listed.
      assertEquals(new HashSet<>(Arrays.asList(root, leaf)), new HashSet<>(a.all().getObjects()));
      assertEquals("leaf", a.attribute("name", String.class).getResult(leaf));
      assertEquals(root, a.reference("up").getResult(leaf));
      // The key read as Integer equals the numeric key inside the SimplePool id.
      assertEquals(((SimplePool.Id) leaf).getKey(), a.key(Integer.class).getResult(leaf));
      assertSame(b, env.getType("b"));

      // A set made empty before a new object is created stays empty, while a.all() takes in the
      // newcomer.
      ObjectSetModel empty = env.createEmptySet(env.pool("a"));
      OmeaObjectId late = create("a", "late", null);
      ListSelector.flush();
      assertTrue(a.all().contains(late));
      assertEquals(0, empty.getObjectCount());

      assertEquals("b:x", env.cachedPresentationForList("a", "b").getTitle(other));
      assertEquals("a:leaf", ((JLabel) env.createLabelForElement(leaf)).getText());
      JList list = new JList();
      JLabel cell = (JLabel) env.cachedGlobalListRenderer().getListCellRendererComponent(list, other, 0, false, false);
      assertEquals("b:x", cell.getText());
      Component tableCell = env.cachedGlobalTableRenderer().getTableCellRendererComponent(new JTable(), root, false, false, 0, 0);
      assertEquals("a:root", ((JLabel) tableCell).getText());
      // A type for pool c whose presentation is null makes createLabelForElement return null.
      new Kind(env, "c") { public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) { return null; } };
      assertNull(env.createLabelForElement(new SimplePool.Id(new SimplePool("c"), 1)));

      // Disconnect closes the context and the shared local context; reconnecting reopens the same
      // context object, and earlier objects are still readable through it.
      OmeaContext context = env.context();
      env.disconnect();
      assertFalse(env.isConnected() || context.isOpen() || env.sharedLocalContext().isOpen());
      connect();
      assertSame(context, env.context());
      assertTrue(context.isOpen());
      assertEquals("root", context.get(root).getAttribute("name"));
   }

   /** A participant that stays active until removed. */
   class Participant implements RefreshmentCoordinationParticipant {
      final Query query;
      final List<Participant> started;
      /**
       * Each start is added to the shared list, so the order of refreshments can be checked.
       */
      Participant(Kind type, List<Participant> started) { query = Queries.all(type.pool()); this.started = started; }
      public void startRefreshment() { started.add(this); }
      public Query getRefreshQuery() { return query; }
   }

   @Test(timeout = 20000)
   public void refreshmentRunsOneParticipantAtATimeEarlierPoolsFirst() throws Exception {
      List<Participant> started = new ArrayList<>();
      Participant pb = new Participant(b, started), pa = new Participant(a, started);
      // Added on the event thread with b first, yet only a's participant starts; b's starts once
      // a's is removed, matching a's earlier place in the metadata.
      SwingUtilities.invokeAndWait(() -> { env.addParticipant(pb); env.addParticipant(pa); });
      ListSelector.flush();
      assertEquals(Arrays.asList(pa), started);
      env.removeParticipant(pa);
      ListSelector.flush();
      assertEquals(Arrays.asList(pa, pb), started);
   }
}
