/*
 * Checks the display's set-up, the frame each drawing command sends, the suppression of unchanged
 * state, text packets and charsets, and the screen sizes. The Device turns the bytes written into
 * one line per frame; SETFONT and SETCHARSET carry a name and DRAWBITMAP a file name after two
 * numbers.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.screen.SerialTFTDisplay.Colour;

public class DisplayTest {

    private Device device;
    private SerialTFTDisplay display;

    @Before
    public void setUp() throws IOException {
        device = new Device();
        // Two reply bytes are waiting before construction; the test below expects the set-up to
        // have drained them.
        device.reply();
        device.reply();
        display = new SerialTFTDisplayDirect(device.out, device.in);
    }

    @Test
    public void setUpDrainsTheInputAndInitialisesTheDisplay() throws IOException {
        assertEquals(0, device.in.available());
        // Three set-up frames, in this order, with the font and charset sent by name.
        assertEquals("INIT 3 7 0 101\nSETFONT 7x14\nSETCHARSET ISO-8859-1\n", device.received());
    }

    @Test(expected = IOException.class)
    public void anInvalidInputIsRefused() throws IOException {
        // A FileInputStream over a new, unopened FileDescriptor must make construction fail.
        new SerialTFTDisplayDirect(device.out, new FileInputStream(new FileDescriptor()));
    }

    @Test
    public void commandsSendTheirFrames() throws IOException {
        // Skips the set-up frames.
        device.received();
        display.drawLine(new PixelPosition(1, 2), new PixelPosition(30, 40), Colour.RED);
        display.drawBitmap(new PixelPosition(5, 6), "logo.bmp");
        display.moveTo(new CharacterPosition(3, 4));
        display.setAdditionalHorizontalCharacterSpacing(1, 2);
        display.setColour(SerialTFTDisplay.UserColour.C1, 255, 128, 64);
        // The line's colour goes out as the same 2 that RED uses as a foreground; the three colour
        // components become two bytes.
        assertEquals("DRAWLINE 1 2 30 40 2\nDRAWBITMAP 5 6 logo.bmp\nMOVETOTEXTPOSITION 3 4\nSETHSPACE 1 2\n"
                + "DEFINEUSERCOLOUR 8 252 8\n", device.received());
    }

    @Test
    public void stateIsSentOnlyWhenItChanges() throws IOException {
        device.received();
        // Black, 7x14, full brightness and a clear all match the state after set-up, so none of
        // them is sent.
        display.setForeground(Colour.BLACK);
        display.setFont(SerialTFTDisplay.Font.SIZE_7x14);
        display.setBrightness(SerialTFTDisplay.FULLBRIGHTNESS);
        display.clearScreen();
        display.setForeground(Colour.RED);
        display.setForeground(Colour.RED);
        display.setBrightness(50);
        // 150 is sent as 101, and repeating it sends nothing.
        display.setBrightness(150);
        display.setBrightness(150);
        display.drawPixel(new PixelPosition(7, 8));
        // Only the clear after the pixel is sent; a second clear with nothing drawn since is
        // dropped.
        display.clearScreen();
        display.clearScreen();
        assertEquals("FOREGROUNDCOLOUR 2\nBACKGROUNDBRIGHTNESS 50\nBACKGROUNDBRIGHTNESS 101\nDRAWPIXEL 7 8\nCLEARSCREEN\n",
                device.received());
    }

    @Test
    public void textGoesOutInPacketsInTheCurrentCharset() throws IOException {
        device.received();
        // 60 bytes go out as 28, 28 and 4, each packet after a reply request; println ends with CR
        // LF until native end-of-line mode is on, and after that with a bare LF.
        display.print(xs(60));
        display.println("a");
        display.setNativeEolMode(true);
        display.println("b");
        assertEquals("REQUESTREPLY\nTEXT " + xs(28) + "\nREQUESTREPLY\nTEXT " + xs(28) + "\nREQUESTREPLY\nTEXT " + xs(4)
                + "a\r\nNATIVEEOLMODE 1\nTEXT b\n\n", device.received(true));
        display.setCharset(SerialTFTDisplay.CharSet.CP437);
        display.print("\u00e9");
        display.setCharset(SerialTFTDisplay.CharSet.ISO_8859_5);
        display.print("\u0416");
        display.setCharset(SerialTFTDisplay.CharSet.ISO_8859_10);
        display.print("\u0138");
        display.setCharset(SerialTFTDisplay.CharSet.DINGBATS);
        display.print("\u00e9");
        // text is shown as ISO-8859-1: CP437's 0x82, ISO-8859-5's 0xB6, ISO-8859-10's 0xFF, the glyph 0xE9
        assertEquals("SETCHARSET CP437\nTEXT \u0082\nSETCHARSET ISO-8859-5\nTEXT \u00b6\nSETCHARSET ISO-8859-10\nTEXT \u00ff\n"
                + "SETCHARSET DINGBATS\nTEXT \u00e9\n", device.received());
    }

    /**
     * Builds a string of count x characters.
     */
    private static String xs(int count) {
        char[] x = new char[count];
        Arrays.fill(x, 'x');
        return new String(x);
    }

    @Test
    public void sizesFollowOrientationAndFont() throws IOException {
        // Landscape with the 7x14 font: 160 / 7 = 22 columns and 128 / 14 = 9 lines.
        assertEquals(Arrays.asList(160, 128, 22, 9), sizes());
        display.setOrientation(SerialTFTDisplay.Orientation.PORTRAIT);
        display.setFont(SerialTFTDisplay.Font.SIZE_10x20);
        // Portrait swaps width and depth; with 10x20, 128 / 10 = 12 columns and 160 / 20 = 8
        // lines.
        assertEquals(Arrays.asList(128, 160, 12, 8), sizes());
    }

    private java.util.List<Integer> sizes() {
        return Arrays.asList(display.getScreenWidth(), display.getScreenDepth(), display.getScreenWidthInChars(),
                display.getScreenDepthInLines());
    }
}
