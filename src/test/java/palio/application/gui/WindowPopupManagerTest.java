/*
 * Checks the three popup policies of WindowPopupManager and its decorator by running each proxy's
 * invocation on the event thread and watching which windows the counting factory hands out. Every
 * frame the factory builds is added to created, so a test can tell a reused window from a newly
 * built one by the list's size. The reuse test shortens the class's static timer through
 * reflection, so that the disposal of a hidden window happens within a fraction of a second
 * instead of at the timer's own pace.
 */
package palio.application.gui;

import static org.junit.Assert.*;
import static palio.application.ListSelector.onEDT;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.Test;

import torn.dynamic.Factory;
import torn.gui.frame.WindowPopupProxy;

/** The popup policies of WindowPopupManager. */
public class WindowPopupManagerTest {
    /**
     * Holds every frame the factory has built, in order; its size separates reuse from fresh
     * construction.
     */
    private final List<Window> created = new ArrayList<>();
    private final Factory factory = () -> {
        JFrame frame = new JFrame();
        created.add(frame);
        return frame;
    };

    /**
     * Runs the proxy's invocation on the event thread and returns the window it yields, which is
     * null when the wrapped factory returned null.
     */
    private static Window popup(WindowPopupProxy proxy) throws Exception {
        return onEDT(() -> (Window) WindowPopupManager.invocation(proxy).invoke());
    }

    private static void hide(Window window) throws Exception {
        onEDT(() -> { window.setVisible(false); return null; });
    }

    /**
     * Polls the condition on the event thread up to 100 times, 50 ms apart (about five seconds),
     * then asserts it, so a condition still false after the last poll fails the test.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !onEDT(condition::getAsBoolean); i++)
            Thread.sleep(50);
        assertTrue(onEDT(condition::getAsBoolean));
    }

    @Test(timeout = 15000)
    public void reusedWindowIsDisposedOnlyAfterStayingHiddenPastTheTimeout() throws Exception {
        WindowPopupProxy proxy = WindowPopupManager.reuseOneWindow(factory, 300);
        // The timer is a static field, read with a null receiver; 50 ms delays make the disposal
        // check run often, and restart puts the new initial delay into effect at once.
        Field field = WindowPopupManager.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(null);
        timer.setInitialDelay(50);
        timer.setDelay(50);
        timer.restart();

        Window first = popup(proxy);
        assertTrue(first.isShowing());
        // Half a second of showing, longer than the 300 ms limit, must not dispose the window:
        // only time spent hidden counts.
        Thread.sleep(500);
        assertTrue(first.isDisplayable());
        hide(first);
        // Hidden, but not yet past the limit, the same window comes back.
        assertSame(first, popup(proxy));
        hide(first);
        // Once the window has stayed hidden past the limit it is disposed, so the next popup
        // builds a second frame.
        await(() -> !first.isDisplayable());
        Window second = popup(proxy);
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertEquals(2, created.size());
        second.dispose();
    }

    @Test(timeout = 15000)
    public void singleWindowIsKeptAndMultipleWindowsAreDisposedWhenHidden() throws Exception {
        int[] asked = {0};
        // The first request yields null (asked goes from 0 to 1), and that null is passed on
        // rather than kept; the second request builds the window that is then reused.
        WindowPopupProxy single = WindowPopupManager.createSingleWindow(() -> asked[0]++ == 0 ? null : factory.createObject());
        assertNull(popup(single));
        Window window = popup(single);
        hide(window);
        assertSame(window, popup(single));
        assertEquals(1, created.size());
        window.dispose();

        // Under the multiple policy each popup gets its own frame, and hiding one disposes only
        // that one.
        WindowPopupProxy multiple = WindowPopupManager.createMultipleWindows(factory);
        Window one = popup(multiple), two = popup(multiple);
        assertNotSame(one, two);
        assertTrue(one.isShowing() && two.isShowing());
        hide(one);
        await(() -> !one.isDisplayable());
        assertTrue(two.isDisplayable());
        two.dispose();
    }

    @Test(timeout = 15000)
    public void decoratorPreparesTheWindowBeforeEachShowing() throws Exception {
        List<Boolean> visibleWhenPrepared = new ArrayList<>();
        // The decorator records visibility each time it prepares the window; two false entries
        // show it runs before showing, both on the first popup and when the hidden window is
        // reused.
        WindowPopupProxy proxy = WindowPopupManager.decorateProxy(WindowPopupManager.createSingleWindow(factory),
                w -> visibleWhenPrepared.add(w.isVisible()));
        Window window = popup(proxy);
        hide(window);
        popup(proxy);
        assertEquals(List.of(false, false), visibleWhenPrepared);
        assertTrue(window.isShowing());
        window.dispose();
    }
}
