package palio.application.util;

import static org.junit.Assert.*;

import java.util.*;
import java.util.List;

import org.junit.Test;

import palio.application.StandInServer;
import palio.application.session.OmeaEnvironment;
import torn.omea.framework.core.*;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.Client;

public class BOLikeContextTest {
   /**
    * Filled in arrival order by both listeners: object ids from objectChanged, the words
    * "canceled" or "commited", error messages, and one set of changed ids for each committed
    * transaction.
    */
   final List<Object> heard = new ArrayList<>();
   OmeaEnvironment env;
   BOLikeContext context;
   OmeaObjectId ann, bob;

   void setUp(String service) throws Exception {
      env = StandInServer.connect(service);
      ann = StandInServer.createPerson(env, "Ann", null);
      bob = StandInServer.createPerson(env, "Bob", ann);
      context = new BOLikeContext(env.context());
      context.addEditableContextListener(new EditableContextListener() {
         public void stateChanged(EditableContext c) {}
         public void changesCanceled(EditableContext c) { heard.add("canceled"); }
         public void changesCommited(EditableContext c) { heard.add("commited"); }
         public void objectChanged(EditableContext c, OmeaObjectId id) { heard.add(id); }
         public void errorOccurred(EditableContext c, OmeaException ex) { heard.add(ex.getMessage()); }
      });
      context.addContextListener(new ContextListener() {
         // The changed objects are copied into a HashSet so the comparison ignores their order.
         public void transactionCommited(TransactionNotice n) { heard.add(new HashSet<>(n.getChangedObjects())); }
         public void contextOpened() {}
         public void contextClosed() {}
      });
   }

   /**
    * Returns null when get(id, false) finds no object, which is how an object deleted by a commit
    * shows up.
    */
   String name(OmeaContext c, OmeaObjectId id) throws OmeaException {
      OmeaObject o = c.get(id, false);
      return o == null ? null : (String) o.getAttribute("name");
   }

   @Test
   public void editsInsertsAndDeletesInOneCommit() throws Exception {
      setUp("t6-bo-commit");
      context.getEditable(ann).setAttribute("name", "Anna");
      assertEquals("Anna", name(context, ann));
      // The environment's own context keeps the old name until the commit.
      assertEquals("Ann", name(env.context(), ann));
      OmeaObject carl = context.newTransitoryObject(Queries.all(env.pool("person")));
      carl.setAttribute("name", "Carl");
      carl.makePermanent();
      context.getEditable(bob).makeTransitory();
      // The edit reports ann, the steps on carl report it twice, and makeTransitory reports bob.
      assertEquals(Arrays.asList(ann, carl.getId(), carl.getId(), bob), heard);
      heard.clear();
      context.commitChanges();
      // One transaction notice naming all three ids arrives before changesCommited.
      assertEquals(Arrays.asList(new HashSet<>(Arrays.asList(ann, carl.getId(), bob)), "commited"), heard);
      assertFalse(context.isDirty());
      assertEquals("Anna", name(env.context(), ann));
      assertEquals("Carl", name(env.context(), carl.getId()));
      // Making an existing object transitory deletes it on commit, so the environment no longer
      // finds bob.
      assertNull(name(env.context(), bob));
   }

   @Test
   public void cancelDropsChangesAndDisconnectedCommitKeepsThem() throws Exception {
      setUp("t6-bo-cancel");
      context.newTransitoryObject(Queries.all(env.pool("person"))).makePermanent();
      context.getEditable(ann).setAttribute("name", "Anna");
      context.cancelChanges();
      assertFalse(context.isDirty());
      assertEquals("Ann", name(context, ann));
      // Still two persons: the object made permanent before the cancel was never written.
      assertEquals(2, env.context().select(Queries.all(env.pool("person"))).getObjects().size());

      context.getEditable(bob).setAttribute("name", "Robert");
      // Bob's edit is pending when the connection drops, so the failing commit must not lose it.
      env.disconnect();
      try {
         context.commitChanges();
         fail();
      } catch (OmeaException e) {
         assertEquals("The context is not connected to the OMEA server", e.getMessage());
      }
      // A freshly signed-in client is attached to the same environment, and the context keeps its
      // pending edit across the reconnect.
      Client client = new Client("localhost", 5465, "demo", "demo");
      client.signIn();
      env.connect(client);
      assertEquals("Robert", name(context, bob));
      assertEquals("Bob", name(env.context(), bob));
      context.commitChanges();
      assertEquals("Robert", name(env.context(), bob));
   }

   @Test
   public void commitWithNothingChangedDropsCopiesAndTellsListenersThatRemoveThemselves() throws Exception {
      setUp("t6-bo-copies");
      // Takes an editable copy of ann without changing it, so the context holds a copy but is not
      // dirty.
      context.getEditable(ann);
      // A second context renames ann and commits, which leaves the copy in context stale.
      BOLikeContext elsewhere = env.sharedLocalContext();
      elsewhere.getEditable(ann).setAttribute("name", "Renamed");
      elsewhere.commitChanges();
      class OneShot implements EditableContextListener {
         /**
          * Each instance removes itself while it is being notified; registering two of them checks
          * that this removal does not skip the other listener.
          */
         public void stateChanged(EditableContext c) { heard.add("state"); c.removeEditableContextListener(this); }
         public void changesCanceled(EditableContext c) {}
         public void changesCommited(EditableContext c) {}
         public void objectChanged(EditableContext c, OmeaObjectId id) {}
         public void errorOccurred(EditableContext c, OmeaException ex) {}
      }
      context.addEditableContextListener(new OneShot());
      context.addEditableContextListener(new OneShot());
      heard.clear();
      // With nothing changed, no transactionCommited or changesCommited callback is recorded, only
      // stateChanged, and the "Renamed" read afterwards shows the stale copy was dropped.
      context.commitChanges();
      assertEquals(Arrays.asList("state", "state"), heard);
      assertFalse(context.isDirty());
      assertEquals("Renamed", name(context, ann));
   }
}
