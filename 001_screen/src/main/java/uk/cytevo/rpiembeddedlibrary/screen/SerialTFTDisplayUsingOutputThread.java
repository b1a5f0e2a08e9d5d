/*
 * A display variant that hands each write to the thread named "DisplayOut" instead of writing the
 * stream itself, so callers do not wait for the display. Each writebytes call wraps the buffer,
 * offset and length in a WriteData and queues it as a WRITE message. It then logs a decimal dump
 * of the bytes.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.cytevo.rpiembeddedlibrary.thread.MDTService;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class SerialTFTDisplayUsingOutputThread extends SerialTFTDisplay {

    /**
     * Message kinds for the output thread; CLOSE is the value that thread is constructed with as
     * its closing command.
     */
    protected enum DisplayCommand {
        WRITE, CLOSE
    }

    public SerialTFTDisplayUsingOutputThread(FileOutputStream screen, FileInputStream inScreen) throws IOException {
        super(screen, inScreen);
    }

    public SerialTFTDisplayUsingOutputThread(FileOutputStream screen, FileInputStream inScreen,
            Orientation orientation, Colour bgcolour, int brightness) throws IOException {
        super(screen, inScreen, orientation, bgcolour, brightness);
    }

    public SerialTFTDisplayUsingOutputThread(FileOutputStream screen, FileInputStream inScreen,
            Orientation orientation, Colour bgcolour) throws IOException {
        super(screen, inScreen, orientation, bgcolour);
    }

    public SerialTFTDisplayUsingOutputThread(FileOutputStream screen, FileInputStream inScreen,
            Orientation orientation, Colour fgcolour, Colour bgcolour, int brightness, Font font,
            CharSet charset) throws IOException {
        super(screen, inScreen, orientation, fgcolour, bgcolour, brightness, font, charset);
    }

    @Override
    protected void writebytes(byte[] b, int offset, int length) throws IOException {
        MDTService.sendMessage("DisplayOut", DisplayCommand.WRITE, new WriteData(b, offset, length));
        // The dump is built on the caller's thread after queuing, so it can be logged before the
        // bytes reach the display.
        Reporting.report("Screen", 4, getcommanddump(b, offset, length));
    }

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

    /**
     * Holds the caller's array reference itself, not a copy, together with the slice to send.
     */
    protected class WriteData {

        protected byte[] b;
        protected int offset;
        protected int length;

        protected WriteData(byte[] b, int offset, int length) {
            this.b = b;
            this.offset = offset;
            this.length = length;
        }
    }
}
