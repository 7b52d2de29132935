/*
 * Binds a set of registered OmeaType objects to a lazily built chain of Omea contexts. A
 * ConnectableContext is wrapped by a QueryOptimalizationContext and an ObjectCacheContext, and a
 * BOLikeContext sits on top for shared local work. connect attaches an OmeaServiceClient to that
 * connector, so contexts handed out before connecting are the same objects afterwards. Registered
 * types are indexed by key and their pools kept in registration order, which feeds the compound
 * list presentations, the renderers and the priority used to choose a refresh participant. As a
 * RefreshmentCoordinator it lets one participant refresh at a time, picked through a
 * SmartSwingDispatcher.
 */
package palio.application.session;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import palio.application.util.BOLikeContext;

import torn.omea.framework.cache.ConnectableContext;
import torn.omea.framework.cache.ObjectCacheContext;
import torn.omea.framework.cache.QueryOptimalizationContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.net.OmeaServiceClient;
import torn.omea.framework.queries.FixedQuery;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.models.RefreshmentCoordinationParticipant;
import torn.omea.gui.models.RefreshmentCoordinator;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.sets.SimpleSetModel2;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.Client;

public class OmeaEnvironment<
   TYPE extends OmeaType,
   SESSION extends CommonSession
> implements RefreshmentCoordinator
{
   private final String omeaService;
   private final ContextMetaData metadata;
   protected final SESSION session;

   private ConnectableContext connector = null;
   private OmeaContext serverContext = null;
   private BOLikeContext localContext = null;

   public SESSION getSession()
   {
      return session;
   }

   public OmeaEnvironment(ContextMetaData metadata,
      String service, SESSION session)
   {
      this.omeaService = service;
      this.metadata = metadata;
      this.session = session;
   }

   public void connect(Client connection)
   {
      // Each call wraps the client in a new OmeaServiceClient for the configured service and
      // metadata, creating the connector first if nothing has yet.
      getConnector().connect(new OmeaServiceClient(connection, omeaService, metadata));
   }

   public void disconnect()
   {
      // Does nothing if the connector was never created.
      if (connector != null)
         connector.disconnect();
   }

   public ContextMetaData getMetaData()
   {
      return metadata;
   }

   private ConnectableContext getConnector()
   {
      if (connector == null)
         connector = new ConnectableContext(metadata);
      return connector;
   }

   public OmeaContext context()
   {
      // Built once and shared by every caller, including sharedLocalContext.
      if (serverContext == null)
         serverContext = new ObjectCacheContext(new QueryOptimalizationContext(getConnector()));
      return serverContext;
   }

   public BOLikeContext sharedLocalContext()
   {
      if (localContext == null)
         localContext = new BOLikeContext(context());
      return localContext;
   }

   public boolean isConnected()
   {
      // False before any connector exists, and asking does not create one.
      return connector != null && connector.isConnected();
   }

   public OmeaPool pool(String id)
   {
      return metadata.getPool(id);
   }

   /**
    * Return presentation that cover given pools <tt>elements</tt>.
    * @param elements  omea logical poolIds
    */
   public AbstractPresentation<OmeaObjectId> cachedPresentationForList(String... elements)
   {
      // Every id must be registered; otherwise typeMap.get returns null and the next dereference
      // throws NullPointerException.
      ObjectPresentation<OmeaObjectId>[] contents = new ObjectPresentation[elements.length];
      for (int i = 0, count = contents.length; i < count; i++)
         contents[i] = typeMap.get(elements[i]).cachedPresentationForList();
      // The cast through the raw type turns the raw CompoundPresentation into the generic return
      // type without a compile-time check.
      return (AbstractPresentation<OmeaObjectId>)(AbstractPresentation) new CompoundPresentation(contents);
   }

   private ListCellRenderer cachedGlobalListRenderer;

   public ListCellRenderer cachedGlobalListRenderer()
   {
      // Both renderers wrap the global presentation, which is itself built only once.
      if (cachedGlobalListRenderer == null)
         cachedGlobalListRenderer = SwingModels.createListRenderer(cachedGlobalPresentationForList());
      return cachedGlobalListRenderer;
   }

   private TableCellRenderer cachedGlobalTableRenderer;

   public TableCellRenderer cachedGlobalTableRenderer()
   {
      if (cachedGlobalTableRenderer == null)
         cachedGlobalTableRenderer = SwingModels.createTableRenderer(cachedGlobalPresentationForList());
      return cachedGlobalTableRenderer;
   }

   private AbstractPresentation<OmeaObjectId> cachedGlobalPresentationForList;

   public AbstractPresentation<OmeaObjectId> cachedGlobalPresentationForList()
   {
      if (cachedGlobalPresentationForList == null) {
         // Built on first use from the types registered at that moment, in HashMap iteration
         // order; later registrations are not included, and types with a null list presentation
         // are skipped.
         ArrayList<ObjectPresentation<OmeaObjectId>> contents = new ArrayList<ObjectPresentation<OmeaObjectId>>(typeMap.size());
         for (OmeaType type : typeMap.values()) {
            ObjectPresentation<OmeaObjectId> content = type.cachedPresentationForList();
            if (content != null)
               contents.add(content);
         }
         cachedGlobalPresentationForList = (AbstractPresentation<OmeaObjectId>)
            (AbstractPresentation) new CompoundPresentation(contents.toArray(new ObjectPresentation[contents.size()]));
      }
      return cachedGlobalPresentationForList;
   }

   /**
    * Serves only as a source of the default list font, so labels match list cells.
    */
   private static final JList invisibleList = new JList();

   public Component createLabelForElement(OmeaObjectId id)
   {
      OmeaType type = typeMap.get(id.getPool().getId());
      // Null for a pool with no registered type or a type without a list presentation.
      if (type == null)
         return null;
      ObjectPresentation<OmeaObjectId> presentation = type.cachedPresentationForList();
      if (presentation == null)
         return null;
      String title;
      try {
         title = presentation.getTitle(id);
      } catch (ResultUnavailableException e) {
         // An unavailable title is replaced by the exception text, while an unavailable icon
         // simply stays null.
         title = e.toString();
      }
      Icon icon = null;
      try {
         icon = presentation.getIcon(id);
      } catch (ResultUnavailableException e) {}
      JLabel label = new JLabel(title, icon, SwingConstants.CENTER);
      label.setFont(invisibleList.getFont());
      return label;
   }

   /**
    * register keys this map by type.type(), while lookups use pool ids, so a type is found only
    * when those strings match.
    */
   private final Map<String, TYPE> typeMap = new HashMap<String, TYPE>(23);
   private final List<OmeaPool> priorityPools = new ArrayList<OmeaPool>();

   void register(TYPE type)
   {
      // A second type with the same key replaces the first in the map, yet its pool is still
      // appended to priorityPools.
      typeMap.put(type.type(), type);
      priorityPools.add(type.pool());
   }

   public TYPE getType(OmeaPool pool)
   {
      return typeMap.get(pool.getId());
   }

   public TYPE getType(String pool)
   {
      return typeMap.get(pool);
   }

   public int getPoolPriority(OmeaPool pool)
   {
      int priority = priorityPools.indexOf(pool);
      // The index in registration order, e.g. the first registered pool gives 0; an unregistered
      // pool gets Integer.MAX_VALUE and sorts last, and a repeated pool keeps its earliest index.
      return priority != -1 ? priority : Integer.MAX_VALUE;
   }

   private final List<RefreshmentCoordinationParticipant> participants =
      new ArrayList<RefreshmentCoordinationParticipant>();
   private RefreshmentCoordinationParticipant activeParticipant;
   /**
    * Starts a participant only when none is active, picking the first after sorting by the
    * comparator below.
    */
   private final SmartSwingDispatcher activeParticipantStarter = new SmartSwingDispatcher() {
      protected void dispatchEvent()
      {
         synchronized (participants) {
         // Only one participant refreshes at a time; it stays active until removeParticipant drops
         // it, which clears activeParticipant and schedules the next pick.
         if (activeParticipant == null && !participants.isEmpty()) {
            Collections.sort(participants, refreshmentCoordinationParticipantComparator);
            activeParticipant = participants.get(0);
            activeParticipant.startRefreshment();
         }
         }
      }
   };

   public void addParticipant(RefreshmentCoordinationParticipant participant)
   {
      synchronized (participants) {
         // Duplicates are ignored; each new participant schedules a pick, which starts nothing
         // while another is active.
         if (participants.contains(participant))
            return;
         participants.add(participant);
         activeParticipantStarter.invokeLater();
      }
   }

   public void removeParticipant(RefreshmentCoordinationParticipant participant)
   {
      synchronized (participants) {
         participants.remove(participant);
         // Removing a participant that is not active leaves the active one running, and the
         // scheduled pick then does nothing.
         if (activeParticipant == participant)
            activeParticipant = null;
         activeParticipantStarter.invokeLater();
      }
   }

   private final Comparator<RefreshmentCoordinationParticipant> refreshmentCoordinationParticipantComparator = new Comparator<RefreshmentCoordinationParticipant>() {
      public int compare(RefreshmentCoordinationParticipant o1,  RefreshmentCoordinationParticipant o2)
      {
         Query q1 = o1.getRefreshQuery(), q2 = o2.getRefreshQuery();
         // pools registered earlier go first
         int pp1 = getPoolPriority(q1.getPool()), pp2 = getPoolPriority(q2.getPool());
         // Order: lower pool priority first, then a FixedQuery whose getResult is true, then hash
         // code; e.g. pools at priorities 0 and 2 give -1 whatever the queries are.
         if (pp1 < pp2)
            return -1;
         if (pp1 > pp2)
            return +1;
         // here pools are the same
         boolean f1 = q1 instanceof FixedQuery && ((FixedQuery) q1).getResult();
         boolean f2 = q2 instanceof FixedQuery && ((FixedQuery) q2).getResult();
         if (f1 && !f2)
            return -1;
         if (f2 && !f1)
            return +1;
         // here pools are the same and both have none or equal fixingness
         int h1 = o1.hashCode(), h2 = o2.hashCode(); // arbitrary order
         // Hash codes only break ties between distinct objects; two participants with equal hash
         // codes compare as 0.
         if (h1 < h2)
            return -1;
         if (h1 > h2)
            return +1;
         return 0;
      }
   };

   public QuerySetModel createEmptySet(OmeaPool pool)
   {
      // An empty set over Queries.none(pool) on the shared server context, with this environment
      // passed as its refresh coordinator.
      return new SimpleSetModel2(context(), Queries.none(pool), this);
   }
}
