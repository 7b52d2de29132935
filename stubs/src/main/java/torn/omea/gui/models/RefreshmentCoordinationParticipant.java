// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

import torn.omea.framework.core.Query;

public interface RefreshmentCoordinationParticipant {
    void startRefreshment();

    Query getRefreshQuery();
}
