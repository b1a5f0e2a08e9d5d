/*
 * Checks how the direct display paces its output with reply requests against a Device that never
 * answers on its own, and what happens when a reply is late or the input has ended. Screen reports
 * are captured in a buffer so that a timeout can be seen.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.Before;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

/**
 * The display's set-up has sent 27 bytes when each test starts.
 */
public class DirectPacingTest {

    /**
     * Long enough to push the bytes sent past the point where a request is made.
     */
    static final String TWENTYEIGHT = "abcdefghijklmnopqrstuvwxyz!?";
    private final ByteArrayOutputStream reports = new ByteArrayOutputStream();
    private Device device;
    private SerialTFTDisplay display;

    @Before
    public void setUp() throws IOException {
        // Reports are sent to the buffer, with level 2 for the key registered as "Screen".
        Reporting.setOutputStream(new PrintStream(reports, true));
        Reporting.setReportingLevels("s2");
        Reporting.registerControl("Screen", 's');
        device = new Device();
        // Reply bytes now come only from device.reply().
        device.answering = false;
        display = new SerialTFTDisplayDirect(device.out, device.in);
        // Discards the set-up frames, so later expectations start empty.
        device.received();
    }

    @Test
    public void aReplyIsRequestedPast28BytesAndAwaitedWhenTwoAreOutstanding() throws IOException {
        display.print("a");
        display.print("b");
        // This is the only reply, so the one awaited before the long print consumes it and
        // available() is 0 again.
        device.reply();
        display.print(TWENTYEIGHT);
        assertEquals(0, device.in.available());
        assertEquals("TEXT a\nREQUESTREPLY\nTEXT b\nREQUESTREPLY\nTEXT " + TWENTYEIGHT + "\n", device.received(true));
        assertEquals("", reports.toString());
    }

    @Test
    public void aMissingReplyIsReportedAndAnEndedInputThrows() throws IOException {
        // No reply is ever given, so the wait before the next print times out, is reported once,
        // and the text is still sent.
        display.print("ab");
        display.print(TWENTYEIGHT);
        assertEquals(String.format("--Screen: Timeout on reading screen reply%n"), reports.toString());
        assertTrue(device.received(true).endsWith("REQUESTREPLY\nTEXT " + TWENTYEIGHT + "\n"));
        // available() now reports a byte while read() finds the end of the file, which the display
        // turns into an IOException.
        device.ended = true;
        try {
            display.print(TWENTYEIGHT);
            fail();
        } catch (IOException e) {
            assertEquals("Screen Input closed unexpectly", e.getMessage());
        }
    }
}
