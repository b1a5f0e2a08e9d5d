/*
 * Runs as its own thread, taking queued WRITE messages and writing their bytes to the display
 * stream while pacing the link. Before a write that would push bytesSent past MAXBYTESPERREPLY, it
 * sends a REQUESTREPLY command. Once MAXREPLIESOUTSTANDING requests are unanswered, it waits for
 * one reply byte before writing more. bytesSent and repliesOutstanding carry this pacing state
 * from one message to the next and are used only inside processMessage.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.cytevo.rpiembeddedlibrary.thread.MDTService;
import uk.cytevo.rpiembeddedlibrary.thread.MDThread;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class SerialTFTDisplayOutputThread extends MDThread<SerialTFTDisplayUsingOutputThread.DisplayCommand> {

    /**
     * Writes to the display are handled via a separate output stream
     */
    private final FileOutputStream screen;
    /**
     * Reads the display acknowledgement of previous writes is handled via a
     * separate input stream
     */
    private final FileInputStream inScreen;
    /**
     * Track the number of replies we still need to come
     */
    private int repliesOutstanding = 0;
    private int bytesSent = 0;

    /**
     * Builds the thread and starts it at once; "DisplayOut", the name given in the constructor, is
     * the name writers send their messages to.
     */
    public static SerialTFTDisplayOutputThread createAndStart(
            FileOutputStream screen,
            FileInputStream inScreen) {
        SerialTFTDisplayOutputThread thread = new SerialTFTDisplayOutputThread(screen, inScreen);
        thread.start();
        return thread;
    }

    public SerialTFTDisplayOutputThread(FileOutputStream screen, FileInputStream inScreen) {
        super("DisplayOut", SerialTFTDisplayUsingOutputThread.DisplayCommand.CLOSE, 50);
        this.screen = screen;
        this.inScreen = inScreen;
    }

    @Override
    protected void processMessage(SerialTFTDisplayUsingOutputThread.DisplayCommand command, Object commandParameters) throws IOException {
        switch (command) {
            case WRITE:
                SerialTFTDisplayUsingOutputThread.WriteData todisplay = (SerialTFTDisplayUsingOutputThread.WriteData) commandParameters;
                // Example: with bytesSent at 40 and a 30-byte write, 70 is compared with the
                // limit; if it is larger, a reply request goes out first and the count restarts at
                // 30, so a single write bigger than the limit is still sent whole.
                if (bytesSent + todisplay.length > SerialTFTDisplay.MAXBYTESPERREPLY) { // pace output by asking the display for a reply
                    final byte[] r = {SerialTFTDisplay.STARTCOMMAND, (byte) SerialTFTDisplay.ScreenCommand.REQUESTREPLY.code, SerialTFTDisplay.ENDCOMMAND};
                    screen.write(r, 0, 3);
                    screen.flush();
                    repliesOutstanding++;
                    if (repliesOutstanding >= SerialTFTDisplay.MAXREPLIESOUTSTANDING) {
                        int timeoutperiod = 2000;
                        // Polls up to 2000 times with a one-unit pause; on timeout the missing
                        // reply is only reported, and the count below is still lowered so output
                        // carries on.
                        while (inScreen.available() == 0 && timeoutperiod != 0) {
                            MDTService.pauseThread(1);
                            timeoutperiod -= 1;
                        }
                        if (timeoutperiod == 0) {
                            Reporting.report("Screen", 2, "Timeout on reading screen reply");
                        } else {
                            // Only one reply byte is read, matching the single outstanding request
                            // retired just after.
                            int c = inScreen.read();
                            if (c == -1) {
                                throw new IOException("Screen Input closed unexpectly");
                            }
                        }
                        repliesOutstanding--;
                    }
                    bytesSent = 0;
                }
                screen.write(todisplay.b, todisplay.offset, todisplay.length);
                screen.flush();
                bytesSent += todisplay.length;
        }
    }
}
