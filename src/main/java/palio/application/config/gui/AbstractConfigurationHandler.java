/*
 * Base for handlers of one configuration key. It keeps the Configuration and the key given at
 * construction and passes listener registration to the configuration under that key. Reading and
 * writing the value is left to subclasses.
 */
package palio.application.config.gui;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

public abstract class AbstractConfigurationHandler<O> implements ConfigurationHandler<O>
{
    // === Fields ==============================================================

    protected final Configuration configuration;

    protected final String key;


    // === Constructors ========================================================

    public AbstractConfigurationHandler(Configuration configuration, String key)
    {
        this.configuration = configuration;
        this.key = key;
    }


    // === Implementation ======================================================

    public void addConfigurationListener(ConfigurationListener listener)
    {
        // The key is passed with the listener, and removal passes the same key, so add and remove
        // must use the same listener object.
        configuration.addConfigurationListener(key, listener);
    }

    public void removeConfigurationListener(ConfigurationListener listener)
    {
        configuration.removeConfigurationListener(key, listener);
    }

    public String getKey()
    {
        return key;
    }
}
