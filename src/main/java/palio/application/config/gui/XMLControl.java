/*
 * Contract for a Swing control bound to one configuration element, with editability, the displayed
 * pane, and disposal through Disposable.
 */
package palio.application.config.gui;

import java.awt.Component;

import palio.application.config.Configuration;

import torn.util.Disposable;

public interface XMLControl extends Disposable
{
    // === Public API ==========================================================

    public void setElement(Configuration.Element element);

    public boolean isEditable();

    public void setEditable(boolean editable);

    public Component getPane();
}
