// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import javax.swing.ImageIcon;

public class GrayFilter {
    /** A grayed copy of the icon, made by Swing's own GrayFilter. */
    public static ImageIcon createDisabledIcon(ImageIcon normal) {
        return new ImageIcon(javax.swing.GrayFilter.createDisabledImage(normal.getImage()));
    }
}
