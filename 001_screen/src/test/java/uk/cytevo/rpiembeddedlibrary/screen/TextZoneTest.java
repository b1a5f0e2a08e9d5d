/*
 * Checks how a text zone wraps text into character cells, sends only the runs of cells that
 * changed, aligns a line within the zone's width, and draws transparent text. Each paint is
 * compared with the frames the Device received since its last read.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.CharSet;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.Font;

public class TextZoneTest {

    private Device device;
    private SerialTFTDisplay display;

    @Before
    public void setUp() throws IOException {
        device = new Device();
        display = device.directDisplay();
    }

    @Test
    public void insertedTextIsWrappedAndOnlyChangedCellsAreSent() throws IOException {
        // Ten columns by two lines: "hello big" fits the first line, "world" wraps to the second,
        // and "again" has no room.
        TextZone zone = new TextZone(display, new PixelPosition(10, 20), new CharacterArea(10, 2), Font.SIZE_7x14, CharSet.ISO_8859_1);
        zone.insert("hello big world again");
        zone.paint();
        assertEquals("FOREGROUNDCOLOUR 7\nMOVETOPIXELPOSITION 10 20\nTEXT hello\nMOVETOPIXELPOSITION 52 20\nTEXT big\n"
                + "MOVETOPIXELPOSITION 10 34\nTEXT world\n", device.received());
        zone.insert("hello bog world");
        zone.paint();
        zone.paint();
        // Only the changed cell, column 7 at 10 + 7 × 7 = 59, is sent; the second paint sends
        // nothing.
        assertEquals("MOVETOPIXELPOSITION 59 20\nTEXT o\n", device.received());
        // A forced paint resends every run of the zone.
        zone.paint(true);
        assertEquals("MOVETOPIXELPOSITION 10 20\nTEXT hello\nMOVETOPIXELPOSITION 52 20\nTEXT bog\n"
                + "MOVETOPIXELPOSITION 10 34\nTEXT world\n", device.received());
    }

    @Test
    public void textChangedAndChangedBackBeforeAPaintLeavesTheZoneAsItIs() throws IOException {
        TextZone zone = new TextZone(display, new PixelPosition(0, 0), new CharacterArea(10, 2), Font.SIZE_7x14, CharSet.ISO_8859_1);
        zone.insert("hello there, goodbye");
        zone.paint();
        device.received();
        zone.insert("hello again");
        zone.insert("hello there, goodbye");
        zone.paint();
        // Only the difference from what was last painted counts, so text restored before the paint
        // sends nothing.
        assertEquals("", device.received());
    }

    @Test
    public void linesAreAlignedInTheZonesWidth() throws IOException {
        // 75 pixels wide and one line: "abc" takes 3 × 7 = 21, so the right-aligned text starts at
        // 10 + 75 - 21 = 64, with no colour frame.
        TextZone right = new TextZone(display, new PixelPosition(10, 20), new HybridArea(75, 1), Font.SIZE_7x14, CharSet.ISO_8859_1);
        right.setRight().setForeground(SerialTFTDisplay.Colour.BLACK).insert("abc");
        right.paint();
        assertEquals("MOVETOPIXELPOSITION 64 20\nTEXT abc\n", device.received());
        TextZone centre = new TextZone(display, new PixelPosition(10, 40), new CharacterArea(10, 1), Font.SIZE_7x14, CharSet.ISO_8859_1);
        centre.setCentre().setForeground(SerialTFTDisplay.Colour.RED).insert("abc");
        centre.paint();
        // Centred: 70 - 21 = 49 spare pixels, 24 to the left, so 10 + 24 = 34; the zone's full
        // box, 10 to 79 by 40 to 53, is filled first.
        assertEquals("FOREGROUNDCOLOUR 2\nFOREGROUNDCOLOUR 7\nDRAWFILLEDBOX 10 40 79 53\nFOREGROUNDCOLOUR 2\nMOVETOPIXELPOSITION 34 40\nTEXT abc\n",
                device.received());
    }

    @Test
    public void transparentTextIsDrawnOnItsOwnColour() throws IOException {
        TextZone zone = new TextZone(display, new PixelPosition(10, 20), new CharacterArea(10, 1), Font.SIZE_7x14, CharSet.ISO_8859_1);
        zone.setTransparent().setForeground(SerialTFTDisplay.Colour.RED).insert("ab");
        zone.paint();
        // Transparent text sets the background to its own colour while it is drawn, then restores
        // the previous background.
        assertEquals("FOREGROUNDCOLOUR 2\nBACKGROUNDCOLOUR 2\nMOVETOPIXELPOSITION 10 20\nTEXT ab\nBACKGROUNDCOLOUR 7\n", device.received());
    }
}
