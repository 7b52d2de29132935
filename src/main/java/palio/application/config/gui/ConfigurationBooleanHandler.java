/*
 * Reads, writes and binds one boolean configuration value under a single key. Both get and the two
 * connect methods pass the default given at construction to the configuration, so bound controls
 * and get share one fallback. Each connect call uses the boolean format handler.
 */
package palio.application.config.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

import palio.application.config.Configuration;
import palio.application.gui.Control;
import palio.application.gui.Controls;

import torn.util.FormatHandlers;

public class ConfigurationBooleanHandler extends AbstractConfigurationHandler<Boolean>
{
    // === Fields ==============================================================

    private final boolean defaultValue;


    // === Constructors ========================================================

    public ConfigurationBooleanHandler(Configuration configuration, String key, boolean defaultValue)
    {
        super(configuration, key);
        this.defaultValue = defaultValue;
    }


    // === Public API ==========================================================

    public Boolean get()
    {
        return configuration.getBoolean(key, defaultValue);
    }

    public void set(Boolean value)
    {
        configuration.setBoolean(key, value);
    }


    // === Connection API ======================================================

    public <X extends AbstractButton> X connect(X toggleButton)
    {
        // The button is adapted through Controls.asControl and returned unchanged, so the call can
        // wrap a button inline while building a form.
        configuration.connect(Controls.asControl(toggleButton), key,
                FormatHandlers.booleanFormatHandler(), defaultValue);

        return toggleButton;
    }

    public Component connect(Control<Boolean> control)
    {
        configuration.connect(control, key, FormatHandlers.booleanFormatHandler(), defaultValue);

        // Returns the control's pane rather than the control, ready to add to a container.
        return control.getPane();
    }
}
