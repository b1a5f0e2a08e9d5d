/*
 * Checks that the output-thread display hands its writes to a thread named DisplayOut, which paces
 * them with reply requests just as the direct display does.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class OutputThreadTest {

    @Test
    public void writesAreQueuedToTheDisplayOutThreadAndPacedThere() throws Exception {
        Reporting.setReportingLevels("s2");
        Device device = new Device();
        device.answering = false;
        SerialTFTDisplayOutputThread.createAndStart(device.out, device.in);
        SerialTFTDisplay display = new SerialTFTDisplayUsingOutputThread(device.out, device.in);
        // One reply lets the wait before the long print end without a timeout.
        device.reply();
        display.print("a");
        display.print("b");
        display.print(DirectPacingTest.TWENTYEIGHT);
        // The writes happen on the other thread, so this waits for 27 set-up bytes, 1 + 3 for "a"
        // and its request, 1 + 3 for "b" and its request, and 28.
        device.awaitOutput(27 + 1 + 3 + 1 + 3 + 28);
        assertEquals("INIT 3 7 0 101\nSETFONT 7x14\nSETCHARSET ISO-8859-1\nTEXT a\nREQUESTREPLY\nTEXT b\nREQUESTREPLY\nTEXT "
                + DirectPacingTest.TWENTYEIGHT + "\n", device.received(true));
        assertEquals(0, device.in.available());
        // Every write to the device came from the DisplayOut thread.
        assertEquals(Collections.singleton("DisplayOut"), new HashSet<>(device.writers));
    }
}
