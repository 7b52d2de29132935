/*
 * Contract for typed access to one named configuration value: get and set for the value, listener
 * registration, and the key itself.
 */
package palio.application.config.gui;

import palio.application.config.ConfigurationListener;

public interface ConfigurationHandler<O>
{
    // === Public API ==========================================================

    public O get();

    public void set(O value);

    public void addConfigurationListener(ConfigurationListener listener);

    public void removeConfigurationListener(ConfigurationListener listener);

    public String getKey();
}
