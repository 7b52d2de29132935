// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Shows a colour as a swatch; when editable its "..." button picks another one (JColorChooser). */
public class ColorField extends JPanel {
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private final JLabel swatch = new JLabel();
    private final JButton chooseButton = new JButton("...");
    private Color value;
    private boolean editable = true;

    public ColorField() {
        super(new BorderLayout(2, 0));
        swatch.setOpaque(true);
        swatch.setPreferredSize(new Dimension(40, 16));
        swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(ColorField.this, null, value);
                if (chosen != null)
                    setValue(chosen);
            }
        });
        add(swatch, BorderLayout.CENTER);
        add(chooseButton, BorderLayout.EAST);
        setValue(null);
    }

    public Color getValue() { return value; }

    public void setValue(Color value) {
        this.value = value;
        swatch.setBackground(value);
        swatch.setToolTipText(value == null ? null
            : String.format("#%02X%02X%02X", value.getRed(), value.getGreen(), value.getBlue()));
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
            l.stateChanged(e);
    }

    public boolean isEditable() { return editable; }

    public void setEditable(boolean editable) {
        this.editable = editable;
        chooseButton.setEnabled(editable);
    }

    public void addChangeListener(ChangeListener l) { listeners.add(l); }

    public void removeChangeListener(ChangeListener l) { listeners.remove(l); }
}
