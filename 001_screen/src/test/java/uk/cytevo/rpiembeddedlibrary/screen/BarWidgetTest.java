/*
 * Checks the frames a bar widget sends when painted, by comparing what the Device received since
 * its last read with foreground-colour changes and filled boxes. A colour frame is expected only
 * when the foreground differs from the last one sent, so each expectation depends on the paint
 * before it.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.Colour;

public class BarWidgetTest {

    private static final String GREEN = "FOREGROUNDCOLOUR 3\n", RED = "FOREGROUNDCOLOUR 2\n";
    private Device device;
    private SerialTFTDisplay display;

    @Before
    public void setUp() throws IOException {
        device = new Device();
        display = device.directDisplay();
    }

    /**
     * Returns only this paint's frames, because received() resumes where its previous call
     * stopped.
     */
    private String painted(VariableBarWidget bar, double value) throws IOException {
        bar.setValue(value);
        bar.paint();
        return device.received();
    }

    /**
     * Rows 50 to 59 are the 10-pixel height at y 50; both ends are inclusive.
     */
    private static String box(int from, int to) {
        return "DRAWFILLEDBOX " + from + " 50 " + to + " 59\n";
    }

    @Test
    public void theBarIsSplitAtItsValue() throws IOException {
        // A width of 101 at x 10 spans columns 10 to 110, for values 0 to 50.
        VariableBarWidget bar = new VariableBarWidget(display, new PixelPosition(10, 50), new PixelArea(101, 10), 0, 50, Colour.GREEN, Colour.RED);
        bar.paint();
        assertEquals(RED + box(10, 110), device.received());
        // 10 of 50 is a fifth of the 100 columns past x 10, so the split falls at 10 + 20 = 30.
        assertEquals(GREEN + box(10, 30) + RED + box(31, 110), painted(bar, 10));
        assertEquals(GREEN + box(10, 110), painted(bar, 50));
        // Half way gives 10 + 50 = 60, with no colour frame because the previous paint ended in
        // the first colour.
        assertEquals(box(10, 60) + RED + box(61, 110), painted(bar, 25));
        // Out-of-range values are drawn as the nearer end: 80 fills the bar and -5 empties it.
        assertEquals(GREEN + box(10, 110), painted(bar, 80));
        assertEquals(RED + box(10, 110), painted(bar, -5));
        assertEquals("", painted(bar, -5));
    }

    @Test
    public void anInvertedBarSwapsItsColoursAndMirrorsTheSplit() throws IOException {
        VariableBarWidget bar = new VariableBarWidget(display, new PixelPosition(10, 50), new PixelArea(101, 10), 0, 50, Colour.GREEN, Colour.RED);
        painted(bar, 10);
        bar.invert();
        bar.paint();
        // Inverted, value 10 puts the first colour on the right, 91 to 110; the left needs no
        // colour frame, since the last paint ended in the second colour.
        assertEquals(box(10, 90) + GREEN + box(91, 110), device.received());
    }

    @Test
    public void theLogBarIsSplitOnALog10Scale() throws IOException {
        VariableBarWidget bar = new VariableLogBarWidget(display, new PixelPosition(10, 50), new PixelArea(101, 10), 1, 1000, Colour.GREEN, Colour.RED);
        // log10(10) is a third of the way from log10(1) = 0 to log10(1000) = 3, so 33 columns and
        // a split at 43.
        assertEquals(GREEN + box(10, 43) + RED + box(44, 110), painted(bar, 10));
    }
}
