/*
 * Wraps text, numeric, date, timestamp, time, colour, check box, combo box and radio-group fields
 * with Controls.asControl and puts each through one shared check. Each type's own null, unparsable
 * or unlisted cases are then tested. The shared check attaches a counting listener and a second
 * no-op listener. Removing the counter must stop the count while the other listener stays
 * attached.
 */
package palio.application.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import org.junit.Test;

import torn.gui.*;

/** Controls.asControl over every field type. */
public class ControlsTest {
    private int events;
    /**
     * The counter only increments events, and check resets events to zero before each edit.
     */
    private final ChangeListener counter = e -> events++;

    /** Value in and out, a user edit notifies until the listener is removed (another one stays), editable state, pane. */
    private <T> void check(Control<T> c, java.awt.Component field, T value, Runnable userEdit) {
        // Checks that the value survives a round trip and that a user edit fires the listener.
        // After the counter is removed, the same edit must count zero events. It then checks that
        // editable toggles both ways and that getPane returns the field itself.
        c.setValue(value);
        assertEquals(value, c.getValue());
        c.addChangeListener(counter);
        c.addChangeListener(e -> { });
        events = 0;
        userEdit.run();
        assertTrue(events > 0);
        c.removeChangeListener(counter);
        events = 0;
        userEdit.run();
        assertEquals(0, events);
        c.setEditable(false);
        assertFalse(c.isEditable());
        c.setEditable(true);
        assertTrue(c.isEditable());
        assertSame(field, c.getPane());
    }

    @Test
    public void everyFieldTypeWorksThroughItsControl() throws Exception {
        JTextField text = new JTextField();
        Control<String> textControl = Controls.asControl(text);
        check(textControl, text, "abc", () -> text.setText("typed"));
        // Setting null on a text control reads back as the empty string, not null.
        textControl.setValue(null);
        assertEquals("", textControl.getValue());

        NumericField number = new NumericField(Integer.class);
        check(Controls.asControl(number), number, 42, () -> number.setText("7"));
        // Unparsable numeric text reads as null, even through a freshly made control.
        number.setText("x");
        assertNull(Controls.asControl(number).getValue());

        DateField date = new DateField();
        // 2020-02-29 is a leap day, so it must parse and survive the round trip unchanged.
        check(Controls.asControl(date), date, new SimpleDateFormat("yyyy-MM-dd").parse("2020-02-29"),
              () -> date.setText("2021-01-01"));
        TimestampField stamp = new TimestampField();
        check(Controls.asControl(stamp), stamp, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-02-29 13:45"),
              () -> stamp.setText("2021-01-01 10:00"));
        TimeField time = new TimeField();
        check(Controls.asControl(time), time, new SimpleDateFormat("HH:mm").parse("10:30"),
              () -> time.setText("11:00"));
        ColorField color = new ColorField();
        Control<Color> colorControl = Controls.asControl(color);
        check(colorControl, color, Color.RED, () -> color.setValue(Color.BLUE));

        AbstractButton box = new JCheckBox();
        Control<Boolean> boxControl = Controls.asControl(box);
        // The edit flips the box, so every run changes its state and fires the listener.
        check(boxControl, box, true, () -> box.setSelected(!box.isSelected()));
        boxControl.setValue(null);
        assertFalse(box.isSelected());
        boxControl.setEditable(false);
        assertFalse(box.isEnabled());

        JComboBox<String> combo = new JComboBox<>(new String[] {"one", "two", "three"});
        check(Controls.asControl(combo), combo, "two", () -> combo.setSelectedIndex(2));
        // Each array element is the value of the combo item at the same index: "one" is 1, "two"
        // is 2 and "three" is 3. Setting 2 therefore selects "two".
        Control<Object> mapped = Controls.asControl(combo, new Object[] {1, 2, 3});
        check(mapped, combo, 2, () -> combo.setSelectedIndex(0));
        // 99 is not in the array, and after setting it the control still reads 1, the value of the
        // item selected by the last edit.
        mapped.setValue(99);
        assertEquals(1, mapped.getValue());
        // Index -1 means nothing is selected, and the control reads null.
        combo.setSelectedIndex(-1);
        assertNull(mapped.getValue());
        mapped.setEditable(false);
        assertFalse(combo.isEnabled());

        JRadioGroup radio = new JRadioGroup(new Object[] {"a", "b"});
        // Clicks the button that is not selected out of the two: from index 0 it clicks 1, from 1
        // it clicks 0. Every run therefore changes the value.
        Runnable click = () -> ((AbstractButton) radio.getComponent(1 - radio.getSelectedIndex())).doClick();
        check(Controls.asControl(radio), radio, "b", click);
        Control<Object> radioMapped = Controls.asControl(radio, new Object[] {'A', 'B'});
        check(radioMapped, radio, 'B', click);
        // 'Z' has no matching button, and afterwards the control reads 'A'.
        radioMapped.setValue('Z');
        assertEquals('A', radioMapped.getValue());
        radio.setSelectedIndex(-1);
        assertNull(radioMapped.getValue());
        radioMapped.setEditable(false);
        // Turning off editing disables the group's buttons.
        assertFalse(radio.getComponent(1).isEnabled());
    }
}
