/*
 * Checks that a screen gaining focus through a screen set is cleared if needed and painted in
 * full, and that a set stops at its first and last screens. The Logged subclass records each focus
 * change so the order of gains and losses can be compared.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.CharSet;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.Font;

public class ScreenTest {

    /**
     * A screen whose focus hooks write into a log
     */
    static class Logged extends Screen {

        /**
         * Shared with the test, which reads the order of focus changes from it.
         */
        private final List<String> log;

        Logged(String id, SerialTFTDisplay display, List<String> log) {
            super(id, display);
            this.log = log;
        }

        @Override
        protected void hasGainedFocus() {
            log.add("gained " + getId());
        }

        @Override
        protected void hasLostFocus() {
            log.add("lost " + getId());
        }
    }

    private final List<String> log = new ArrayList<>();
    private Device device;
    private SerialTFTDisplay display;

    @Before
    public void setUp() throws IOException {
        device = new Device();
        display = device.directDisplay();
    }

    /**
     * A one-line zone five characters wide at pixel row y, filled with the given text.
     */
    private TextZone zone(int y, String text) throws IOException {
        TextZone zone = new TextZone(display, new PixelPosition(0, y), new CharacterArea(5, 1), Font.SIZE_7x14, CharSet.ISO_8859_1);
        zone.insert(text);
        return zone;
    }

    @Test
    public void aScreenGainingFocusIsClearedAndPaintedInFull() throws IOException {
        Screen one = new Logged("one", display, log);
        one.addZone(zone(0, "a"));
        one.addZone(zone(14, "b"));
        Screen two = new Logged("two", display, log);
        TextZone removed = zone(28, "c");
        two.addZone(removed);
        two.addZone(zone(42, "d"));
        // A removed zone must not be painted when its screen gains focus.
        two.removeZone(removed);
        ScreenSet<String> set = new ScreenSet<>("set", "actions", new Screen[]{one, two});
        // The screen is still clear after set-up, so no CLEARSCREEN is expected, only one colour
        // frame and both zones.
        set.first();
        assertEquals("FOREGROUNDCOLOUR 7\nMOVETOPIXELPOSITION 0 0\nTEXT a\nMOVETOPIXELPOSITION 0 14\nTEXT b\n", device.received());
        set.next();
        // Moving to another screen clears the display and paints only the zone that remains; the
        // foreground is not sent again.
        assertEquals("CLEARSCREEN\nMOVETOPIXELPOSITION 0 42\nTEXT d\n", device.received());
        one.paint();
        set.get().paint();
        // Nothing is sent, either by the screen that lost focus or by the repaint of an unchanged
        // focused screen.
        assertEquals("", device.received());
    }

    @Test
    public void screenSetsStayPutAtTheirEnds() throws IOException {
        Screen one = new Logged("one", display, log), two = new Logged("two", display, log);
        ScreenSet<Void> set = new ScreenSet<>("set", Arrays.asList(one, two));
        // On a set that has not been entered, previous enters its first screen.
        assertEquals(one, set.previous());
        assertEquals(two, set.last());
        assertEquals(two, set.next());
        assertEquals(one, set.previous());
        // At either end the set stays on its screen, and the log gains no entries for that.
        assertEquals(one, set.previous());
        assertEquals(Arrays.asList("gained one", "lost one", "gained two", "lost two", "gained one"), log);
    }
}
