/*
 * A display variant that measures how long each write takes to be acknowledged. Each writebytes
 * call clears stale input, sends the bytes, appends a REQUESTREPLY command and blocks until the
 * display answers. It then prints the elapsed milliseconds and reports a decimal dump of the
 * bytes. This makes every write fully synchronous, with one round trip per call.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.cytevo.rpiembeddedlibrary.thread.MDTService;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class SerialTFTDisplayTiming extends SerialTFTDisplay {

    public SerialTFTDisplayTiming(FileOutputStream screen, FileInputStream inScreen) throws IOException {
        super(screen, inScreen);
    }

    public SerialTFTDisplayTiming(FileOutputStream screen, FileInputStream inScreen,
            Orientation orientation, Colour bgcolour, int brightness) throws IOException {
        super(screen, inScreen, orientation, bgcolour, brightness);
    }

    public SerialTFTDisplayTiming(FileOutputStream screen, FileInputStream inScreen,
            Orientation orientation, Colour bgcolour) throws IOException {
        super(screen, inScreen, orientation, bgcolour);
    }

    public SerialTFTDisplayTiming(FileOutputStream screen, FileInputStream inScreen,
            Orientation orientation, Colour fgcolour, Colour bgcolour, int brightness, Font font,
            CharSet charset) throws IOException {
        super(screen, inScreen, orientation, fgcolour, bgcolour, brightness, font, charset);
    }

    @Override
    protected void writebytes(byte[] b, int offset, int length) throws IOException {
        // Drains unread bytes first so the byte read below answers this write's own request, not
        // an earlier one.
        while (inScreen.available() > 0) {
            inScreen.read();
        }
        long starttime = System.currentTimeMillis();
        screen.write(b, offset, length);
        screen.flush();
        final byte[] r = {STARTCOMMAND, (byte) ScreenCommand.REQUESTREPLY.code, ENDCOMMAND};
        screen.write(r, 0, 3);
        screen.flush();
        // Waits with no time limit; if the display never answers, this call never returns.
        while (inScreen.available() == 0) {
            MDTService.pauseThread(1);
        }
        int c = inScreen.read();
        if (c == -1) {
            throw new IOException("Screen Input closed unexpectly");
        }
        long responcetime = System.currentTimeMillis();
        // The command label is the second byte when the buffer starts with STARTCOMMAND, otherwise
        // the bytes are labelled as a character string; the last figure is the elapsed time less
        // length plus 4.
        System.out.println("Performance:\n   command "
                + (length > 1 && b[offset] == STARTCOMMAND ? Integer.toString(b[offset + 1]) : "CHARSTRING")
                + "\n   length = " + Integer.toString(length)
                + "\n   responce = " + Long.toString(responcetime - starttime)
                + "\n   delay(add 3 ms) = "
                + Long.toString(responcetime - starttime - (length + 4)));
        Reporting.report("Screen", 4, getcommanddump(b, offset, length));
    }

    /**
     * Lists each byte as an unsigned decimal, so bytes 0xFE and 0x05 become "254, 5"; a zero
     * length gives an empty string.
     */
    private String getcommanddump(byte[] b, int offset, int length) {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(b[i] & 0xff);
            first = false;
        }
        return sb.toString();
    }
}
