package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.cytevo.rpiembeddedlibrary.thread.MDTService;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

/**
 * Provides class to manage a serial TFT screen with direct interface (blocking writes)
 * <p>
 *
 * The rate of writes (in bytes) is fixed to 28 before a request to the display
 * for a replies is made. At most twice the replies can be outstanding.
 * <p>
 *
 */
public class SerialTFTDisplayDirect extends SerialTFTDisplay {

    /**
     * create a TFTScreen with default parms
     * <p>
     * this includes initialising the screen. All defaults used.
     *
     * @param screen the O/P stream of the screen
     * @param inScreen the I/P stream of the screen
     * @throws java.io.IOException if any I/O error
     */
    public SerialTFTDisplayDirect(FileOutputStream screen, FileInputStream inScreen) throws IOException {
        super(screen, inScreen);
    }

    /**
     * create a TFTScreen with specified orientation, brightness & background parms
     * <p>
     * this includes initialising the screen. Defaults used for the other parms.
     *
     * @param screen the O/P stream of the screen
     * @param inScreen the I/P stream of the screen
     * @param orientation the initial orientation
     * @param bgcolour the initial background colour
     * @param brightness the initial display brightness
     * @throws java.io.IOException if any I/O error
     */
    public SerialTFTDisplayDirect(FileOutputStream screen, FileInputStream inScreen,
        Orientation orientation, Colour bgcolour, int brightness) throws IOException {
        super(screen, inScreen, orientation, bgcolour, brightness);
    }

    /**
     * create a TFTScreen with specified orientation & background parms
     * <p>
     * this includes initialising the screen. Defaults used for the other parms.
     *
     * @param screen the O/P stream of the screen
     * @param inScreen the I/P stream of the screen
     * @param orientation the initial orientation
     * @param bgcolour the initial background colour
     * @throws java.io.IOException if any I/O error
     */
    public SerialTFTDisplayDirect(FileOutputStream screen, FileInputStream inScreen,
        Orientation orientation, Colour bgcolour) throws IOException {
        super(screen, inScreen, orientation, bgcolour);
    }

    /**
     * create a TFTScreen
     * <p>
     * this includes initialising the screen.
     *
     * @param screen the O/P stream of the screen
     * @param inScreen the I/P stream of the screen
     * @param orientation the initial orientation
     * @param fgcolour the initial foreground colour
     * @param bgcolour the initial background colour
     * @param brightness the initial display brightness
     * @param font the initial default font
     * @param charset the initial default charset
     * @throws java.io.IOException if any I/O error
     */
    public SerialTFTDisplayDirect(FileOutputStream screen, FileInputStream inScreen,
        Orientation orientation, Colour fgcolour, Colour bgcolour,
        int brightness, Font font, CharSet charset) throws IOException {
        super(screen, inScreen, orientation, fgcolour, bgcolour, brightness, font, charset);
    }

    /**
     * write a byte stream into the screen following the comms protocol
     * <p>
     * uses blocking write directly to the stream - so not thread safe
     *
     * @param b the byte array
     * @param offset the start of the byte array
     * @param length the length of the byte array
     * @throws IOException if any IO error
     */
    @Override
    protected void writebytes(byte[] b, int offset, int length) throws IOException {
        // Flow control: once the bytes sent since the last reply request would pass
        // MAXBYTESPERREPLY (28), a reply request goes out before this write. For example, with 20
        // bytes already sent, a 10-byte command triggers a request and then counts from zero
        // again.
        if (bytesSent + length > MAXBYTESPERREPLY) {
            // too many bytes sent so request an Acknowledge
            final byte[] r = new byte[3];
            r[0] = STARTCOMMAND;
            r[1] = (byte) ScreenCommand.REQUESTREPLY.code;
            r[2] = ENDCOMMAND;
            screen.write(r, 0, 3);
            screen.flush();
            repliesOutstanding++;
            // The code waits only when a second request is outstanding, so the screen is always at
            // most one reply behind. The counter is decremented after the wait whether or not a
            // reply arrived.
            if (repliesOutstanding >= MAXREPLIESOUTSTANDING) {
                // Each loop pauses for 1 ms, so 2000 iterations give about two seconds. A timeout
                // is reported and is not thrown, so the write below still goes ahead.
                int timeoutperiod = 2000;                           // loop up to 2 secs for replies
                while (inScreen.available() == 0 &&                 // check for reply(s)
                    timeoutperiod != 0) {                           // abort if timeout
                    MDTService.pauseThread(1);
                    timeoutperiod--;
                }
                if (timeoutperiod == 0) {
                    Reporting.report("Screen", 2, "Timeout on reading screen reply");
                } else {
                    // Only one reply byte is consumed per wait. Extra bytes stay in the stream and
                    // satisfy the next available() check at once.
                    int c = inScreen.read();
                    if (c == -1) {
                        throw new IOException("Screen Input closed unexpectly");
                    }
                }
                repliesOutstanding--;
            }
            // This resets after any reply request, even after a timeout. The 28-byte window then
            // restarts for the write that follows.
            bytesSent = 0;
        }
        screen.write(b, offset, length);         // send the command
        screen.flush();
        bytesSent += length;
        // The dump prints each byte as an unsigned 0..255 value, so ENDCOMMAND shows as 255, not
        // -1.
        Reporting.report("Screen", 4, getcommanddump(b, offset, length));
    }

    private String getcommanddump(byte[] b, int offset, int length) {
        boolean first = true;
        final StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (!first) {
                sb.append(", ");
            }
            // The mask stops negative byte values from being printed with a sign.
            sb.append(b[i] & 0xff);
            first = false;
        }
        return sb.toString();
    }
}
