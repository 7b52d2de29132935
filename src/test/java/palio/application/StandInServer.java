package palio.application;

import java.util.Date;

import javax.swing.Icon;

import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.OmeaEnvironment;
import palio.application.session.OmeaType;
import palio.application.util.BOLikeContext;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.net.Client;

/**
 * Test fixture: a "person" pool (name, code, born, parent) on the stand-in server, with an
 * OmeaType for it, the way a program using the library sets them up.
 */
public class StandInServer {
   public static ContextMetaData metadata() {
      return new ContextMetaData(new SimplePool("person")
         .addAttribute("name", String.class)
         .addAttribute("code", String.class)
         .addAttribute("born", Date.class)
         .addReference("parent", "person"));
   }

   public static class Session extends CommonSession {
      public Session() { super(new DefaultSessionSource("demo", "demo", "localhost", 5465, "test")); }
      public boolean isConnected() { return true; }
      public void closeSession() { fireSessionClosed(); }
   }

   public static class Person extends OmeaType {
      public Person(OmeaEnvironment environment) { super(environment, "person"); }
      public String lang(String text, String... args) { return text; }
      public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
         return new AbstractPresentation<OmeaObjectId>(space()) {
            public String getTitle(OmeaObjectId id) throws ResultUnavailableException {
               return (String) attribute("name").getResult(id);
            }
            public Icon getIcon(OmeaObjectId id) { return null; }
         };
      }
   }

   /** An environment on a fresh service of the stand-in server, signed in as demo, with Person registered. */
   public static OmeaEnvironment connect(String service) throws Exception {
      OmeaEnvironment environment = new OmeaEnvironment(metadata(), service, new Session());
      new Person(environment);
      Client client = new Client("localhost", 5465, "demo", "demo");
      client.signIn();
      environment.connect(client);
      return environment;
   }

   /** Creates and commits a person through the environment's shared local context. */
   public static OmeaObjectId createPerson(OmeaEnvironment environment, String name, OmeaObjectId parent)
      throws Exception {
      BOLikeContext context = environment.sharedLocalContext();
      OmeaObject person = context.newTransitoryObject(Queries.all(environment.pool("person")));
      person.setAttribute("name", name);
      person.setReference("parent", parent);
      person.makePermanent();
      context.commitChanges();
      return person.getId();
   }
}
