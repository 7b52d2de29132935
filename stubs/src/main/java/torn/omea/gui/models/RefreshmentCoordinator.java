// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

/** Lets set models take turns in loading: each registers, is started, then removes itself. */
public interface RefreshmentCoordinator {
    void addParticipant(RefreshmentCoordinationParticipant participant);

    void removeParticipant(RefreshmentCoordinationParticipant participant);
}
