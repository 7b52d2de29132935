// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.sets;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.models.RefreshmentCoordinationParticipant;
import torn.omea.gui.models.RefreshmentCoordinator;
import torn.omea.gui.models.Spaces;

/**
 * The ids matching a query. Loading goes through the coordinator: the set registers, is started
 * (startRefreshment), loads, tells its listeners and removes itself. It reloads on resetAll(), when
 * the context opens and after a committed transaction that changed an object of its pool.
 */
public class SimpleSetModel2 extends AbstractObjectSetModel<OmeaObjectId>
        implements QuerySetModel, OmeaObjectSetModel, RefreshmentCoordinationParticipant {
    private final OmeaContext context;
    private final Query query;
    private final RefreshmentCoordinator coordinator;
    private final int maxObjects;
    private volatile Set<OmeaObjectId> current = Collections.emptySet();
    private volatile boolean loadingStarted = false;

    public SimpleSetModel2(OmeaContext context, Query query, RefreshmentCoordinator coordinator) {
        this(context, query, coordinator, 0, true);
    }

    /** maxObjects: at most this many ids are loaded (0 = no limit); loadAtOnce: start loading now rather than on startLazyLoading(). */
    public SimpleSetModel2(OmeaContext context, Query query, RefreshmentCoordinator coordinator,
                           int maxObjects, boolean loadAtOnce) {
        super(Spaces.omeaPool(query.getPool()));
        this.context = context;
        this.query = query;
        this.coordinator = coordinator;
        this.maxObjects = maxObjects;
        context.addContextListener(new ContextListener() {
            public void transactionCommited(TransactionNotice notice) {
                if (!loadingStarted)
                    return;
                for (OmeaObjectId id : notice.getChangedObjects())
                    if (space.contains(id)) {
                        resetAll();
                        return;
                    }
            }

            public void contextOpened() {
                if (loadingStarted)
                    resetAll();
            }

            public void contextClosed() {
                // the loaded ids stay until the context opens again and they are reloaded
            }
        });
        if (loadAtOnce)
            resetAll();
    }

    public Query getQuery() {
        return query;
    }

    public Query getRefreshQuery() {
        return query;
    }

    public void startLazyLoading() {
        if (!loadingStarted)
            resetAll();
    }

    public void resetAll() {
        loadingStarted = true;
        coordinator.addParticipant(this);
    }

    public void startRefreshment() {
        try {
            if (context.isOpen()) {
                QueryResult result = maxObjects > 0 ? context.select(query, maxObjects) : context.select(query);
                Set<OmeaObjectId> loaded = new LinkedHashSet<OmeaObjectId>();
                for (OmeaObject object : result.getObjects())
                    loaded.add(object.getId());
                current = Collections.unmodifiableSet(loaded);
                fireContentChanged();
            }
        } finally {
            coordinator.removeParticipant(this);
        }
    }

    protected Set<OmeaObjectId> createObjects() {
        return new AbstractSet<OmeaObjectId>() {
            public Iterator<OmeaObjectId> iterator() {
                return current.iterator();
            }

            public int size() {
                return current.size();
            }

            public boolean contains(Object object) {
                return current.contains(object);
            }
        };
    }

    public int getObjectCount() {
        return current.size();
    }

    public boolean contains(Object object) {
        return current.contains(object);
    }
}
