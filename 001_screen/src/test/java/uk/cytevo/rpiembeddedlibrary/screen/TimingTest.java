/*
 * Checks that the timing display follows each write with a reply request and prints a Performance
 * block for each one on standard output, which the test captures.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.Test;

public class TimingTest {

    @Test
    public void eachWriteIsFollowedByAReplyRequestAndTimed() throws IOException {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for a buffer and restored in finally, even if an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Device device = new Device();
            new SerialTFTDisplayTiming(device.out, device.in).print("ab");
            assertEquals("INIT 3 7 0 101\nREQUESTREPLY\nSETFONT 7x14\nREQUESTREPLY\nSETCHARSET ISO-8859-1\nREQUESTREPLY\n"
                    + "TEXT ab\nREQUESTREPLY\n", device.received(true));
        } finally {
            System.setOut(stdout);
        }
        String p = printed.toString();
        // Expected frame lengths are 7 for the set-up, 7 for SETFONT, 13 for SETCHARSET (ten
        // characters of ISO-8859-1 plus three framing bytes) and 2 for the text.
        for (String command : new String[]{"24\n   length = 7", "19\n   length = 7", "20\n   length = 13", "CHARSTRING\n   length = 2"}) {
            assertTrue(p, p.contains("Performance:\n   command " + command + "\n   responce = "));
        }
    }
}
