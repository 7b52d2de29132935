/*
 * Change callbacks delivered for an element and then for each of its ancestors.
 */
package palio.application.config;

public interface ConfigurationListener {
  void contentChanged(Configuration.Element source);
  void childAdded(Configuration.Element parent, Configuration.Element child);
  void childRemoved(Configuration.Element parent, Configuration.Element child);
}
