package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * provides the base class to manage a serial TFT display
 * <p>
 * The rate of writes (in bytes) is fixed to 28 before a request to the display
 * for a replies is made. At most twice the replies can be outstanding.
 * <p>
 * The 'print' mechanism is to translate the string via the current character
 * set; and then write the translated bytes to the display.
 * <p>
 * The current position is always maintained by the display.
 * <p>
 *
 */
public abstract class SerialTFTDisplay {

    /**
     * the maximum number of replies outstanding
     */
    protected static final int MAXREPLIESOUTSTANDING = 2;
    /**
     * the number of bytes to be sent unil next reply
     */
    protected static final int MAXBYTESPERREPLY = 28;

    /**
     * screen backlight brightness range
     */
    private static final int MINBRIGHTNESS = 0;
    private static final int MAXBRIGHTNESS = 100;
    /**
     * FULLBRIGHTNESS is one above the accepted 0..100 range and is sent as its own code.
     */
    public static final int FULLBRIGHTNESS = MAXBRIGHTNESS + 1;

    /**
     * characteristics of the serial TFT screen
     */
    private static final int PIXELWIDTH = 160;
    private static final int PIXELDEPTH = 128;

    /**
     * command stream start/end markers
     */
    protected static final byte STARTCOMMAND = 0x1B;
    protected static final byte ENDCOMMAND = (byte) 0xFF;

    /**
     * print command parameter packet size
     */
    private static final byte PRINTPACKETSIZE = 28;

    /**
     * Screen orientation
     */
    public enum Orientation {
        /**
         * The portrait orientations swap width and depth, so PORTRAIT is 128 px wide and 160 px
         * deep.
         */
        PORTRAIT(0, PIXELDEPTH, PIXELWIDTH),
        INVERSE_LANDSCAPE(1, PIXELWIDTH, PIXELDEPTH),
        INVERSE_PORTRAIT(2, PIXELDEPTH, PIXELWIDTH),
        LANDSCAPE(3, PIXELWIDTH, PIXELDEPTH);

        int code;
        int pixelwidth;
        int pixeldepth;

        private Orientation(int code, int pixelwidth, int pixeldepth) {
            this.code = code;
            this.pixelwidth = pixelwidth;
            this.pixeldepth = pixeldepth;
        }
    }

    /**
     * Screen colour
     * <P>
     * only the base+(user defined) colours are supported in this driver
     */
    public enum Colour {
        BLACK(0),
        BLUE(1),
        RED(2),
        GREEN(3),
        CYAN(4),
        MAGENTA(5),
        YELLOW(6),
        WHITE(7);

        int code;

        private Colour(int code) {
            this.code = code;
        }
    }

    public enum UserColour {
        C1(8), C2(9), C3(10), C4(11), C5(12), C6(13), C7(14), C8(15),
        C9(16), C10(17), C11(18), C12(19), C13(20), C14(21), C15(22), C16(23);

        int code;

        private UserColour(int code) {
            this.code = code;
        }
    }

    /**
     * Screen font size
     * <P>
     * fonts defined separately; these define the multiplier
     */
    public enum FontSize {
        SMALL(1),
        MEDIUM(2),
        LARGE(3),
        BIG(4);

        int code;
        int multiplier;

        private FontSize(int code) {
            this.code = code;
            // The multiplier is the same number as the code, so SMALL is 1 and BIG is 4.
            this.multiplier = code;
        }
    }

    /**
     * Screen font
     * <P>
     */
    public enum Font {
        SIZE_6x12(0, 6, 12, "6x12"),
        SIZE_7x14(1, 7, 14, "7x14"),
        SIZE_10x20(2, 10, 20, "10x20"),
        SIZE_15x30(3, 15, 30, "15x30"),
        SIZE_5x8(4, 5, 8, "5x8");

        int font;
        int width;
        int height;
        String name;

        private Font(int font, int width, int height, String name) {
            this.font = font;
            this.width = width;
            this.height = height;
            this.name = name;
        }
    }

    /**
     * Charsets (supported by this driver)
     */
    public enum CharSet {
        ISO_8859_1(0, "ISO-8859-1"),
        ISO_8859_2(1, "ISO-8859-2"),
        ISO_8859_3(2, "ISO-8859-3"),
        ISO_8859_4(3, "ISO-8859-4"),
        ISO_8859_5(4, "ISO-8859-5"),
        ISO_8859_7(5, "ISO-8859-7"),
        ISO_8859_8(6, "ISO-8859-8"),
        ISO_8859_9(7, "ISO-8859-9"),
        ISO_8859_10(8, "ISO-8859-10"),
        ISO_8859_13(9, "ISO-8859-13"),
        ISO_8859_14(10, "ISO-8859-14"),
        ISO_8859_15(11, "ISO-8859-15"),
        ISO_8859_16(12, "ISO-8859-16"),
        CP437(13, "CP437"),
        CP1252(14, "CP1252"),
        CP1251(15, "CP1251"),
        KOI8_R(16, "KOI8-R"),
        KOI8_U(17, "KOI8-U"),
        DINGBATS(18, "DINGBATS");

        int charset;
        String name;

        private CharSet(int charset, String name) {
            this.charset = charset;
            this.name = name;
        }
    }

    /**
     * Screen command 
     * <P>
     * the 'opcodes' for all the comands supported by the driver
     */
    protected enum ScreenCommand {
        CLEARSCREEN(0),
        FOREGROUNDCOLOUR(1),
        BACKGROUNDCOLOUR(2),
        /**
         * Opcodes are not in numeric order. BACKGROUNDBRIGHTNESS uses 14, between DRAWBITMAP (13)
         * and DEFINEUSERCOLOUR (15).
         */
        BACKGROUNDBRIGHTNESS(14),
        ORIENTATION(3),
        FONTSIZE(4),
        MOVETOSTARTOFLINE(5),
        MOVETOTEXTPOSITION(6),
        MOVETOPIXELPOSITION(7),
        DRAWLINE(8),
        DRAWBOX(9),
        DRAWFILLEDBOX(10),
        DRAWCIRCLE(11),
        DRAWFILLEDCIRCLE(12),
        DRAWBITMAP(13),
        DEFINEUSERCOLOUR(15),
        DRAWPIXEL(16),
        NATIVEEOLMODE(17),
        PRINTCHAR(18),
        SETFONT(19),
        SETCHARSET(20),
        SETHSPACE(21),
        SETVSPACE(22),
        REQUESTREPLY(23),
        INIT(24);

        int code;

        private ScreenCommand(int code) {
            this.code = code;
        }

    }

    private static final Font DEFAULTFONT = Font.SIZE_7x14;
    private static final CharSet DEFAULTCHARSET = CharSet.ISO_8859_1;
    private static final Orientation DEFAULTORIENTATION = Orientation.LANDSCAPE;
    private static final Colour DEFAULTFGCOLOUR = Colour.BLACK;
    private static final Colour DEFAULTBGCOLOUR = Colour.WHITE;
    private static final int DEFAULTBRIGHTNESS = FULLBRIGHTNESS;

    /**
     * the current setup of the TFT screen
     */
    private Font font = null;
    private CharSet charset = null;
    private Orientation orientation = null;
    private Colour fgcolour = null;
    private Colour bgcolour = null;
    private int brightness = -1;
    private int vtspace = 0;
    private int vbspace = 0;
    private int hlspace = 0;
    private int hrspace = 0;
    private boolean markedscreen = true;
    private boolean nativeEOLmode = false;

    /**
     * constructor - all defaulted configuration
     *
     * @param screen the O/P stream
     * @param inScreen the I/P stream
     * @throws IOException if any I/O error
     */
    public SerialTFTDisplay(FileOutputStream screen, FileInputStream inScreen) throws IOException {
        this(screen, inScreen, DEFAULTORIENTATION, DEFAULTFGCOLOUR, DEFAULTBGCOLOUR,
            DEFAULTBRIGHTNESS, DEFAULTFONT, DEFAULTCHARSET);
    }

    /**
     * constructor - all defaulted except orientation, background colour and brightness
     *
     * @param screen the O/P stream
     * @param inScreen the I/P stream
     * @param orientation the orientation (landscape) of the display
     * @param bgcolour the background colour of the display
     * @param brightness the backlight brightness of the display
     * @throws IOException if any I/O error
     */
    public SerialTFTDisplay(FileOutputStream screen, FileInputStream inScreen, Orientation orientation,
        Colour bgcolour, int brightness) throws IOException {
        this(screen, inScreen, orientation, DEFAULTFGCOLOUR, bgcolour, brightness,
            DEFAULTFONT, DEFAULTCHARSET);
    }

    /**
     * constructor - all defaulted except orientation and background colour
     *
     * @param screen the O/P stream
     * @param inScreen the I/P stream
     * @param orientation the orientation (landscape) of the display
     * @param bgcolour the background colour of the display
     * @throws IOException if any I/O error
     */
    public SerialTFTDisplay(FileOutputStream screen, FileInputStream inScreen, Orientation orientation,
        Colour bgcolour) throws IOException {
        this(screen, inScreen, orientation, DEFAULTFGCOLOUR, bgcolour,
            DEFAULTBRIGHTNESS, DEFAULTFONT, DEFAULTCHARSET);
    }

    /**
     * constructor
     *
     * @param screen the O/P stream
     * @param inScreen the I/P stream
     * @param orientation the orientation (landscape) of the display
     * @param fgcolour the foreground colour of the display
     * @param bgcolour the backgroundcolour of the display
     * @param brightness the backlight brightness of the display
     * @param font the font to be used on the display (default 7x14)
     * @param charset the charset to be used on the display (default 'iso8859-1')
     * @throws IOException if any I/O error
     */
    public SerialTFTDisplay(FileOutputStream screen, FileInputStream inScreen, Orientation orientation,
        Colour fgcolour, Colour bgcolour, int brightness, Font font, CharSet charset) throws IOException {
        // Pending input is validated and drained before any command is sent, so stale bytes are
        // not taken as replies to this driver's reply requests.
        if (!inScreen.getFD().valid()) {
            throw new IOException("Invalid Screen Input stream");
        }
        while (inScreen.available() > 0) {
            inScreen.read();  // flush input stream
        }
        this.screen = screen;
        this.inScreen = inScreen;
        // The order matters. INIT sets orientation, colours and brightness in one frame. Font and
        // charset then always send their own commands because their fields are still null.
        initialiseScreen(orientation, bgcolour, fgcolour, brightness);
        setFont(font);
        setCharset(charset);
    }

    /**
     * print a string which is terminated by a platform Eol character
     * <p>
     * internally it resolves the Eol character to either cReturn (0x0D) or LineFeed (0x0A)
     * depending on the current mode, and then calls print(String)
     *
     * @param text the string
     * @throws java.io.UnsupportedEncodingException if string cannot be encoded with this charset
     * @throws java.io.IOException if any I/O error
     */
    public synchronized void println(String text) throws UnsupportedEncodingException, IOException {
        // The terminator follows the local nativeEOLmode flag, so it matches the last
        // setNativeEolMode call. The default is CR.
        print(text + (nativeEOLmode ? "\n" : "\r"));
    }

    /**
     * print a string (which may have newline characters in it)
     * <p>
     * newline characters handled by the screen itself
     *
     * @param text the string
     * @throws java.io.UnsupportedEncodingException if string cannot be encoded with this charset
     * @throws java.io.IOException if any I/O error
     */
    public synchronized void print(String text) throws UnsupportedEncodingException, IOException {
        // This encodes using the current charset field. Characters that charset cannot map are
        // replaced by String.getBytes rather than rejected.
        print(charactersetconversion(charset, text));
    }

    /**
     * performs the charset encoding/conversion
     *
     * @param charset the charset
     * @param text the string
     * @return the string encoded in the charset
     * @throws java.io.UnsupportedEncodingException if string cannot be encoded with this charset
     */
    protected static synchronized byte[] charactersetconversion(CharSet charset, String text) throws UnsupportedEncodingException {
        // DINGBATS is a font, no Java charset: each character's code is its glyph's byte
        return text.getBytes(charset == CharSet.DINGBATS ? "ISO-8859-1" : charset.name);
    }

    /**
     * print all bytes of a byte array
     *
     * @param b the bytes
     * @throws IOException if any I/O error
     */
    private synchronized void print(byte[] b) throws IOException {
        print(b, 0, b.length);
    }

    /**
     * print a byte
     *
     * @param c the char
     * @throws IOException if any I/O error
     */
    public synchronized void print(byte c) throws IOException {
        writeCommand(ScreenCommand.PRINTCHAR, c);
        markedscreen = true;
    }

    /**
     * print a string by writing through to the screen
     * <p>
     * the bytes are written in packets of at most PRINTPACKETSIZE bytes
     * <P>
     * the byte array will already have been 'charset converted' so this is
     * effectively a byte stream
     *
     *
     * @param b the byte array containing the encoded string
     * @param offset the index of the first byte
     * @param length the length of the string (in bytes)
     * @throws IOException if any I/O error
     */
    public synchronized void print(byte[] b, int offset, int length) throws IOException {
        // Text is split into chunks of at most 28 bytes, which matches MAXBYTESPERREPLY. For
        // example, 60 bytes go out as 28 + 28 + 4. Raw text bytes are written without a start or
        // end marker. An empty array still calls writebytes with length 0.
        while (length > PRINTPACKETSIZE) {
            writebytes(b, offset, PRINTPACKETSIZE);
            offset += PRINTPACKETSIZE;
            length -= PRINTPACKETSIZE;
        }
        writebytes(b, offset, length);
        markedscreen = true;
    }

    /**
     * initialises the screen for use
     *
     * @param orientation the initial orientation
     * @param bgcolour the initial background colour
     * @param fgcolour the initial foreground colour
     * @param brightness the initial brightness setting
     * @throws IOException if any I/O error
     */
    private void initialiseScreen(Orientation orientation, Colour bgcolour, Colour fgcolour, int brightness) throws IOException {
        writeCommand(ScreenCommand.INIT,
            orientation.code,
            bgcolour.code,
            fgcolour.code,
            brightness);
        this.orientation = orientation;
        this.bgcolour = bgcolour;
        this.fgcolour = fgcolour;
        this.brightness = brightness;
        // INIT is treated as leaving the screen unmarked, so a following no-argument clearScreen
        // is skipped.
        markedscreen = false;
    }

    /**
     * set the additional inter line spacing below the lines (none above)
     *
     * @param incb the additional spacing below the lines
     * @throws IOException if any I/O error
     */
    public final synchronized void setAdditionalVerticalLineSpacing(int incb) throws IOException {
        setAdditionalVerticalLineSpacing(0, incb);
    }

    /**
     * set the additional inter line spacing for top and bottom (asymmetrical)
     *
     * @param inct the additonal spacing above the lines
     * @param incb the additional spacing below the lines
     * @throws IOException if any I/O error
     */
    public final synchronized void setAdditionalVerticalLineSpacing(int inct, int incb) throws IOException {
        // The command is sent only when a value changes. Before any call both spacings are taken
        // to be 0.
        if (vtspace != inct || vbspace != incb) {
            writeCommand(ScreenCommand.SETVSPACE, inct, incb);
            vtspace = inct;
            vbspace = incb;
        }
    }

    /**
     * set the additional intra chars spacing to the right of the chars (none to the left)
     *
     * @param incr the additional spacing to the right of the chars
     * @throws IOException if any I/O error
     */
    public final synchronized void setAdditionalHorizontalCharacterSpacing(int incr) throws IOException {
        setAdditionalHorizontalCharacterSpacing(0, incr);
    }

    /**
     * set the additional intra chars spacing for left and right (asymmetrical)
     *
     * @param incl the additonal spacing to the left of the chars
     * @param incr the additional spacing to the right of the chars
     * @throws IOException if any I/O error
     */
    public final synchronized void setAdditionalHorizontalCharacterSpacing(int incl, int incr) throws IOException {
        if (hlspace != incl || hrspace != incr) {
            writeCommand(ScreenCommand.SETHSPACE, incl, incr);
            hlspace = incl;
            hrspace = incr;
        }
    }

    /**
     * primitive clearscreen command
     *
     * @throws IOException if any I/O error
     */
    public final synchronized void clearScreen() throws IOException {
        // A plain clear is sent only if something was drawn since the last clear or init. Drawing,
        // printing and a background change all set markedscreen.
        if (markedscreen) {
            writeCommand(ScreenCommand.CLEARSCREEN);
            markedscreen = false;
        }
    }

    /**
     * clear the screen (to a specific bgcolour)
     *
     * @param colour the background colour
     * @throws IOException if any I/O error
     */
    public final synchronized void clearScreen(Colour colour) throws IOException {
        writeCommand(ScreenCommand.CLEARSCREEN, colour.code);
        // Clearing to a specific colour marks the screen, so a later plain clear is still sent.
        markedscreen = true;
    }

    /**
     * set the foreground colour
     * <P>
     * this is a state/mode command
     *
     * @param colour the new foreground colour
     * @throws IOException if any I/O error
     */
    public final synchronized void setForeground(Colour colour) throws IOException {
        // These state setters skip the write when the value is unchanged. The cached field is the
        // only record of the screen state.
        if (fgcolour == null || colour != fgcolour) {
            writeCommand(ScreenCommand.FOREGROUNDCOLOUR, colour.code);
            fgcolour = colour;
        }
    }

    /**
     * set the orientation
     * <p>
     * this is a state/mode command
     *
     * @param orientation the new orientation
     * @throws IOException if any I/O error
     */
    public final synchronized void setOrientation(Orientation orientation) throws IOException {
        if (this.orientation == null || orientation != this.orientation) {
            writeCommand(ScreenCommand.ORIENTATION, orientation.code);
            this.orientation = orientation;
        }
    }

    /**
     * sets the brightness of the backlight of the screen
     *
     * @param brightness the new brightness
     * @throws IOException if any I/O error
     */
    public final synchronized void setBrightness(int brightness) throws IOException {
        // An out-of-range value (below 0 or above 100) is sent as FULLBRIGHTNESS (101). The
        // requested value itself is stored, so repeating it sends nothing.
        if (brightness != this.brightness) {
            if (brightness > MAXBRIGHTNESS || brightness < MINBRIGHTNESS) {
                writeCommand(ScreenCommand.BACKGROUNDBRIGHTNESS, FULLBRIGHTNESS);
            } else {
                writeCommand(ScreenCommand.BACKGROUNDBRIGHTNESS, brightness);
            }
            this.brightness = brightness;
        }
    }

    /**
     * set the background colour
     * <p>
     * this is a state/mode command
     *
     * @param colour the new background colour
     * @throws IOException if any I/O error
     */
    public final synchronized void setBackground(Colour colour) throws IOException {
        if (bgcolour == null || colour != bgcolour) {
            writeCommand(ScreenCommand.BACKGROUNDCOLOUR, colour.code);
            bgcolour = colour;
            // A new background counts as a change to the screen, so the next plain clear is sent.
            markedscreen = true;
        }
    }

    /**
     * set the font
     * <p>
     * this is a state/mode command
     *
     * @param font the new font
     * @throws IOException if any I/O error
     */
    public final synchronized void setFont(Font font) throws IOException {
        if (this.font == null || this.font != font) {
            writeCommand(ScreenCommand.SETFONT, font.name);
            this.font = font;
        }
    }

    /**
     * set the charater set
     * <p>
     * this is a state/mode command
     *
     * @param charset the new charset
     * @throws IOException if any I/O error
     */
    public final synchronized void setCharset(CharSet charset) throws IOException {
        if (this.charset == null || this.charset != charset) {
            writeCommand(ScreenCommand.SETCHARSET, charset.name);
            this.charset = charset;
        }
    }

    /**
     * move the scree print position to start of line
     * <p>
     * this is a state/mode command
     *
     * @throws IOException if any I/O error
     */
    public final synchronized void moveToStartOfLine() throws IOException {
        writeCommand(ScreenCommand.MOVETOSTARTOFLINE);
    }

    /**
     * move the print position to a specific character position
     * <p>
     * this is a state/mode command
     *
     * @param pos the text screen position
     * @throws IOException if any I/O error
     */
    public final synchronized void moveTo(CharacterPosition pos) throws IOException {
        writeCommand(ScreenCommand.MOVETOTEXTPOSITION, pos.col, pos.row);
    }

    /**
     * move the print position to a specific pixel position
     * <p>
     * this is a state/mode command
     *
     * @param pos the graphics screen position
     * @throws IOException if any I/O error
     */
    public final synchronized void moveTo(PixelPosition pos) throws IOException {
        moveTo(pos.x, pos.y);
    }

    /**
     * move the pen position to a specific pixel position
     * <p>
     * this is a state/mode command
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @throws IOException if any I/O error
     */
    final synchronized void moveTo(int x, int y) throws IOException {
        writeCommand(ScreenCommand.MOVETOPIXELPOSITION, x, y);
    }

    /**
     * draw a pixel
     *
     * @param pos the pixel location
     * @throws IOException if any I/O error
     */
    public final synchronized void drawPixel(PixelPosition pos) throws IOException {
        writeCommand(ScreenCommand.DRAWPIXEL, pos.x, pos.y);
        markedscreen = true;
    }

    /**
     * draw a pixel
     *
     * @param pos the pixel location
     * @param colour the pixel colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawPixel(PixelPosition pos, Colour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWPIXEL, pos.x, pos.y, colour.code);
        markedscreen = true;
    }

    /**
     * draw a line
     *
     * @param from the from location
     * @param to the to location
     * @throws IOException if any I/O error
     */
    public final synchronized void drawLine(PixelPosition from, PixelPosition to) throws IOException {
        writeCommand(ScreenCommand.DRAWLINE, from.x, from.y, to.x, to.y);
        markedscreen = true;
    }

    /**
     * draw a line in a specific colour
     *
     * @param from the from location
     * @param to the to location
     * @param colour the line colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawLine(PixelPosition from, PixelPosition to, Colour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWLINE, from.x, from.y, to.x, to.y, colour.code);
        markedscreen = true;
    }

    /**
     * draw a box
     *
     * @param from the from location
     * @param to the opposite corner location
     * @throws IOException if any I/O error
     */
    public final synchronized void drawBox(PixelPosition from, PixelPosition to) throws IOException {
        writeCommand(ScreenCommand.DRAWBOX, from.x, from.y, to.x, to.y);
        markedscreen = true;
    }

    /**
     * draw a box
     *
     * @param x1 the first x coordinate
     * @param y1 the first y coordinate
     * @param x2 the second x coordinate
     * @param y2 the second y coordinate
     * @throws IOException if any I/O error
     */
    final synchronized void drawBox(int x1, int y1, int x2, int y2) throws IOException {
        writeCommand(ScreenCommand.DRAWBOX, x1, y1, x2, y2);
        markedscreen = true;
    }

    /**
     * draw a box in a specific colour
     *
     * @param from the from location
     * @param to the opposite corner location
     * @param colour the box colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawBox(PixelPosition from, PixelPosition to, Colour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWBOX, from.x, from.y, to.x, to.y, colour.code);
        markedscreen = true;
    }

    /**
     * draw a filled box
     *
     * @param from the from location
     * @param to the opposite corner location
     * @throws IOException if any I/O error
     */
    public final synchronized void drawFilledBox(PixelPosition from, PixelPosition to) throws IOException {
        writeCommand(ScreenCommand.DRAWFILLEDBOX, from.x, from.y, to.x, to.y);
        markedscreen = true;
    }

    /**
     * draw a filled box
     *
     * @param x1 first x coordinate
     * @param y1 first y coordinate
     * @param x2 second x coordinate
     * @param y2 second y coordinate
     * @throws IOException if any I/O error
     */
    final synchronized void drawFilledBox(int x1, int y1, int x2, int y2) throws IOException {
        writeCommand(ScreenCommand.DRAWFILLEDBOX, x1, y1, x2, y2);
        markedscreen = true;
    }

    /**
     * draw a filled box in a specific colour
     *
     * @param from the from location
     * @param to the opposite corner location
     * @param colour the fill colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawFilledBox(PixelPosition from, PixelPosition to, Colour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWFILLEDBOX, from.x, from.y, to.x, to.y, colour.code);
        markedscreen = true;
    }

    /**
     * primitive fill box with specific (user) colour
     *
     * @param from the from location
     * @param to the opposite corner location
     * @param colour the colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawFilledBox(PixelPosition from, PixelPosition to, UserColour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWFILLEDBOX, from.x, from.y, to.x, to.y, colour.code);
        markedscreen = true;
    }

    /**
     * draw a circle
     *
     * @param at the centre of the circle
     * @param radius the radius
     * @throws IOException if any I/O error
     */
    public final synchronized void drawCircle(PixelPosition at, int radius) throws IOException {
        writeCommand(ScreenCommand.DRAWCIRCLE, at.x, at.y, radius);
        markedscreen = true;
    }

    /**
     * draw a circle in a specific colour
     *
     * @param at the centre of the circle
     * @param radius the radius
     * @param colour the line colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawCircle(PixelPosition at, int radius, Colour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWCIRCLE, at.x, at.y, radius, colour.code);
        markedscreen = true;
    }

    /**
     * draw a filled circle
     *
     * @param at the centre of the circle
     * @param radius the radius
     * @throws IOException if any I/O error
     */
    public final synchronized void drawFilledCircle(PixelPosition at, int radius) throws IOException {
        writeCommand(ScreenCommand.DRAWFILLEDCIRCLE, at.x, at.y, radius);
        markedscreen = true;
    }

    /**
     * draw a filled circle in a specific colour
     *
     * @param at the centre of the circle
     * @param radius the radius
     * @param colour the fill colour
     * @throws IOException if any I/O error
     */
    public final synchronized void drawFilledCircle(PixelPosition at, int radius, Colour colour) throws IOException {
        writeCommand(ScreenCommand.DRAWFILLEDCIRCLE, at.x, at.y, radius, colour.code);
        markedscreen = true;
    }

    /**
     * draw a bitmap
     *
     * @param at the top left corner of the bitmap
     * @param filename the filename
     * @throws IOException if any I/O error
     */
    public final synchronized void drawBitmap(PixelPosition at, String filename) throws IOException {
        writeCommand(ScreenCommand.DRAWBITMAP, at.x, at.y, filename);
        markedscreen = true;
    }

    /**
     * set a specific (user) colour
     *
     * @param colour the user colour
     * @param red the red component
     * @param green the green cmponent
     * @param blue the blue component
     * @throws IOException if any I/O error
     */
    public final synchronized void setColour(UserColour colour, int red, int green, int blue) throws IOException {
        byte[] packed = packcolour(red, green, blue);
        // User colours cover codes 8..23, which follow the base colours 0..7 in the same colour
        // code space.
        writeCommand(ScreenCommand.DEFINEUSERCOLOUR, colour.code, packed[0], packed[1]);
    }

    /**
     * pack 3 rgb (8 bit) bytes into a MSB/LSB 16 bit 'rgb' color word
     *
     * @param red the red (8 bit) value, top 5 bits used
     * @param green the green (8 bit) value, top 6 bits used
     * @param blue the blue (8 bit) value, top 5 bits used
     * @return packed array of MSB:LSB
     */
    private byte[] packcolour(int red, int green, int blue) {
        // This is RGB565 packing. For example, red=255, green=128, blue=64 gives 0xF800 | 0x0400 |
        // 0x0008 = 0xFC08, which is sent as the bytes 0xFC then 0x08.
        int packed = ((red & 0xF8) << 8) | ((green & 0xFC) << 3) | ((blue & 0xF8) >> 3);
        return new byte[]{(byte) ((packed & 0xFF00) >> 8), (byte) (packed & 0xFF)};
    }

    /**
     * set the native EOL mode
     * <p>
     * in native mode println terminates lines with LF, otherwise with CR; the
     * mode is also sent to the screen
     * <p>
     * CR = 0x0D, LF = 0x0A
     *
     * @param mode true (native) or false (non=native)
     * @throws IOException if any I/O error
     */
    public final synchronized void setNativeEolMode(boolean mode) throws IOException {
        // The local flag is set before the write, so if the write fails println uses the new mode
        // while the screen may still be in the old one.
        nativeEOLmode = mode;
        writeCommand(ScreenCommand.NATIVEEOLMODE, mode ? 1 : 0);
    }

    /**
     * get the current foregound colour
     *
     * @return the current colour
     */
    public final synchronized Colour getForeground() {
        return fgcolour;
    }

    /**
     * get the current background colour
     *
     * @return the current colour
     */
    public final synchronized Colour getBackground() {
        return bgcolour;
    }

    /**
     * get the current orientation
     *
     * @return the current orientation
     */
    public final synchronized Orientation getOrientation() {
        return orientation;
    }

    /**
     * get the current font
     *
     * @return the current font
     */
    public final synchronized Font getFont() {
        return font;
    }

    /**
     * get the current character set
     *
     * @return the character set
     */
    public final synchronized CharSet getCharSet() {
        return charset;
    }

    /**
     * get the current brightness
     *
     * @return the brightness
     */
    public final synchronized int getBrightness() {
        return brightness;
    }

    /**
     * get the screen's width in pixels
     *
     * @return the width
     */
    public final synchronized int getScreenWidth() {
        return orientation.pixelwidth;
    }

    /**
     * get the screen's depth in pixels
     *
     * @return the depth
     */
    public final synchronized int getScreenDepth() {
        return orientation.pixeldepth;
    }

    /**
     * get the screen's width in characters
     *
     * @return the width
     */
    public final synchronized int getScreenWidthInChars() {
        // Integer division drops any partial cell. For example, LANDSCAPE at 160 px with the 7x14
        // font gives 22 columns, and 128/14 gives 9 lines.
        return orientation.pixelwidth / font.width;
    }

    /**
     * get the screen's depth in lines
     *
     * @return the depth
     */
    public final synchronized int getScreenDepthInLines() {
        return orientation.pixeldepth / font.height;
    }

    /**
     * returns char width in pixels
     *
     * @return the width
     */
    public final synchronized int getCharWidth() {
        return getCharWidth(font);
    }

    /**
     * primitive get char width
     *
     * @param font the font
     * @return the width
     */
    static final synchronized int getCharWidth(Font font) {
        return font.width;
    }

    /**
     * returns char depth in pixels
     *
     * @return the depth
     */
    public final synchronized int getCharDepth() {
        return getCharDepth(font);
    }

    /**
     * primitive get char depth
     *
     * @param font the font
     * @return the depth
     */
    static final synchronized int getCharDepth(Font font) {
        return font.height;
    }

    /**
     * write an 'no param' command [stream} to the screen
     *
     * @param command the command
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command) throws IOException {
        writecmd(new byte[3], command);
    }

    /**
     * write an 'single param' command [stream} to the screen
     *
     * @param command the command
     * @param parameter1 the byte parameter 1
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, int parameter1) throws IOException {
        final byte[] b = new byte[4];
        // Parameters are truncated to one byte, so values above 255, such as large coordinates,
        // wrap.
        b[2] = (byte) parameter1;
        writecmd(b, command);
    }

    /**
     * write an 'single param' command [stream} to the screen
     *
     * @param command the command
     * @param parameter1 the String parameter 1
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, final String parameter1) throws UnsupportedEncodingException, IOException {
        // Command string parameters are always encoded as ISO-8859-1, whatever the current print
        // charset is. For example, "7x14" becomes 4 bytes and a 7-byte frame.
        final byte[] c = parameter1.getBytes("ISO-8859-1");
        final int cl = c.length;
        final byte[] b = new byte[3 + cl];
        System.arraycopy(c, 0, b, 2, cl);
        writecmd(b, command);
    }

    /**
     * write an 'double param' command [stream} to the screen
     *
     * @param command the command
     * @param parameter1 the byte parameter 1
     * @param parameter2 the byte parameter 2
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, int parameter1, int parameter2) throws IOException {
        final byte[] b = new byte[5];
        b[2] = (byte) parameter1;
        b[3] = (byte) parameter2;
        writecmd(b, command);
    }

    /**
     * write an 'quadruple param' command [stream} to the screen
     *
     * @param command the command
     * @param parameter1 the byte parameter 1
     * @param parameter2 the byte parameter 2
     * @param parameter3 the byte parameter 3
     * @param parameter4 the byte parameter 4
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, int parameter1, int parameter2, int parameter3, int parameter4) throws IOException {
        final byte[] b = new byte[7];
        b[2] = (byte) parameter1;
        b[3] = (byte) parameter2;
        b[4] = (byte) parameter3;
        b[5] = (byte) parameter4;
        writecmd(b, command);
    }

    /**
     * write an 'quintuple param' command [stream} to the screen
     *
     * @param command the command
     * @param parameter1 the byte parameter 1
     * @param parameter2 the byte parameter 2
     * @param parameter3 the byte parameter 3
     * @param parameter4 the byte parameter 4
     * @param parameter5 the byte parameter 5
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, int parameter1, int parameter2, int parameter3, int parameter4, int parameter5) throws IOException {
        final byte[] b = new byte[8];
        b[2] = (byte) parameter1;
        b[3] = (byte) parameter2;
        b[4] = (byte) parameter3;
        b[5] = (byte) parameter4;
        b[6] = (byte) parameter5;
        writecmd(b, command);
    }

    /**
     * write an 'triple param' command [stream} to the screen
     *
     * @param command the command
     * @param parameter1 the byte parameter 1
     * @param parameter2 the byte parameter 2
     * @param parameter3 the byte parameter 3
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, int parameter1, int parameter2, int parameter3) throws IOException {
        final byte[] b = new byte[6];
        b[2] = (byte) parameter1;
        b[3] = (byte) parameter2;
        b[4] = (byte) parameter3;
        writecmd(b, command);
    }

    /**
     * write an 'double param & 1 string param' command [stream] to the screen
     *
     * @param command the command
     * @param parameter1 the byte parameter 1
     * @param parameter2 the byte parameter 2
     * @param parameter3 the string parameter
     * @throws IOException if any I/O error
     */
    private void writeCommand(ScreenCommand command, int parameter1, int parameter2, final String parameter3)
        throws UnsupportedEncodingException, IOException {
        final byte[] c = parameter3.getBytes("ISO-8859-1");
        final int cl = c.length;
        final byte[] b = new byte[5 + cl];
        b[2] = (byte) parameter1;
        b[3] = (byte) parameter2;
        System.arraycopy(c, 0, b, 4, cl);
        writecmd(b, command);
    }

    /**
     * write an 'generic' command [stream} to the screen
     *
     * @param b the command (prefilled with parameters but not header/terminator)
     * @param command the command
     * @throws IOException if any I/O error
     */
    private void writecmd(byte[] b, ScreenCommand command) throws IOException {
        // Every command frame is STARTCOMMAND, opcode, params, ENDCOMMAND. Callers size the array
        // as params+3 and leave indices 0, 1 and the last one free.
        b[0] = STARTCOMMAND;
        b[1] = (byte) command.code;
        b[b.length - 1] = ENDCOMMAND;
        writebytes(b);
    }

    /**
     * write all bytes in an byte[] to the screen
     *
     * @param b the bytes
     * @throws IOException if any I/O error
     */
    private void writebytes(byte[] b) throws IOException {
        writebytes(b, 0, b.length);
    }

    /**
     * Subclasses must frame and pace the output. Every command and text chunk passes through here.
     */
    protected abstract void writebytes(byte[] b, int offset, int length) throws IOException;

    // below is for direct driver
    /**
     * the output stream
     */
    protected final FileOutputStream screen;

    /**
     * the input stream
     */
    protected final FileInputStream inScreen;

    /**
     * the current number of replies oustanding
     */
    protected int repliesOutstanding = 0;

    /**
     * the current number of bytes sent since the last reply
     */
    protected int bytesSent = 0;
}
