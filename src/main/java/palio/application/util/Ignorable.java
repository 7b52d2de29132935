package palio.application.util;

/**
 * Marker interface.
 */
public interface Ignorable {
}
