// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.sets;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;

/** A set of the ids matching a query. */
public interface QuerySetModel extends ObjectSetModel<OmeaObjectId> {
    Query getQuery();
}
