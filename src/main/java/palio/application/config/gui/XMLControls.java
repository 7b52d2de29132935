package palio.application.config.gui;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.gui.Control;

import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;

public class XMLControls
{
    // === Factory Methods =====================================================

    @SuppressWarnings("unchecked")
    public static XMLControl asXML(final Control field, final FormatHandler handler, final Object defaultValue)
    {
        //NOTE: To get 2-way connection between Control and Element
        //we need 4 things:
        //1. Get Element content and place it inside Control
        //2. When the Element content changes, place it to Control
        //3. When the Control's content is changed, place it to the Element
        //4. When the Element content changes but the change was fired by Control,
        //   do NOT place the content back to Control

        field.setValue(null);
        // Until setElement supplies an element, the control shows nothing and cannot be edited.
        field.setEditable(false);

        // Local class so it can use the field, handler and default captured by asXML.
        class ControlXML implements XMLControl, ChangeListener, ConfigurationListener
        {
            private Configuration.Element element = null;

            /**
             * True while the control's own edit is being written to the element, so the resulting
             * contentChanged does not copy the value back (step 4 of the note above).
             */
            boolean ignoreConfigurationChange = false;

            public void setElement(Configuration.Element element)
            {
                // Detach from the old element before binding the new one, so edits stop going to
                // it.
                if(this.element != null)
                {
                    field.removeChangeListener(this);
                    this.element.removeConfigurationListener(this);
                }

                this.element = element;

                // A null element clears the control and makes it read-only.
                field.setValue(element != null ? getObject(element, handler, defaultValue) : null);
                field.setEditable(element != null);

                if(element != null)
                {
                    field.addChangeListener(this);
                    this.element.addConfigurationListener(this);
                }
            }

            public void stateChanged(ChangeEvent e)
            {
                ignoreConfigurationChange = true;

                Object value = field.getValue();

                // A null value is stored as empty text, which getObject reads back as the default.
                setString(element, value == null ? "" : handler.format(value));

                ignoreConfigurationChange = false;
            }

            public void contentChanged(Configuration.Element source)
            {
                if(ignoreConfigurationChange) return;

                field.setValue(getObject(element, handler, defaultValue));
            }

            public void childAdded(Configuration.Element parent, Configuration.Element child)
            {
                //no-op
            }

            public void childRemoved(Configuration.Element parent, Configuration.Element child)
            {
                //no-op
            }

            private Object getObject(Configuration.Element element, FormatHandler handler, Object defaultValue)
            {
                String value = element.getText();

                // Empty text yields the default. Text the handler cannot parse is cleared from the
                // element, and the default is used instead.
                try{ return JavaUtils.isEmpty(value) ? defaultValue : handler.parse(value); }
                catch(ParseException e)
                {
                    element.clearContent();
                    return defaultValue;
                }
            }

            private void setString(Configuration.Element element, String value)
            {
                element.setText(value);
            }

            public boolean isEditable()
            {
                return field.isEditable();
            }

            public void setEditable(boolean editable)
            {
                field.setEditable(editable);
            }

            public Component getPane()
            {
                return field.getPane();
            }

            public void dispose()
            {
                if(element != null)
                {
                    field.removeChangeListener(this);
                    element.removeConfigurationListener(this);
                }
            }
        };

        return new ControlXML();
    }
}
