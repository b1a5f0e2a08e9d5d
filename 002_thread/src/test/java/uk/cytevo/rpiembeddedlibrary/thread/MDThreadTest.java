/*
 * Checks that a message thread processes its messages in order on itself, whether they are sent
 * directly or by name, that unknown names are reported and dropped, that the close command
 * deregisters the thread, and that a repeating timer task stops once cancelled. Reports go to a
 * shared buffer at level 3 for key t, where the tests look for them.
 */
package uk.cytevo.rpiembeddedlibrary.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.BeforeClass;
import org.junit.Test;

public class MDThreadTest {

    private static final String CLOSE = "close";
    /**
     * Static so that all tests share one buffer, set once before the class runs.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Records each message as command:parameter, with a note when it is processed on another
     * thread.
     */
    private static class Recorder extends MDThread<String> {

        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        Recorder(String name) {
            // CLOSE is the command that ends the thread.
            super(name, CLOSE);
        }

        @Override
        protected void processMessage(String command, Object commandParameters) {
            seen.add(command + ":" + commandParameters + (Thread.currentThread() == this ? "" : " elsewhere"));
        }
    }

    @BeforeClass
    public static void levels() {
        Reporting.setOutputStream(new PrintStream(out, true));
        Reporting.setReportingLevels("t3");
    }

    /**
     * Polls up to 500 × 10 ms, 5 s, for the report to appear.
     */
    private static void waitFor(String report) {
        for (int t = 0; t < 500 && !out.toString().contains(report); t++) {
            MDTService.pauseThread(10);
        }
    }

    @Test
    public void messagesAreProcessedInOrderOnTheThread() {
        Recorder r = new Recorder("Ordered");
        r.start();
        r.sendMessage("a");
        r.sendMessage("b", 2);
        // Sending by name reaches the same queue, so order is kept across both kinds of sends; a
        // missing parameter arrives as null.
        MDTService.sendMessage("Ordered", "c");
        MDTService.sendMessage("Ordered", "d", "x");
        r.sendMessage("e");
        for (int t = 0; t < 500 && r.seen.size() < 5; t++) {
            MDTService.pauseThread(10);
        }
        assertEquals(Arrays.asList("a:null", "b:2", "c:null", "d:x", "e:null"), r.seen);
    }

    @Test
    public void unknownNamesAreDroppedAndCloseDeregisters() {
        Recorder r = new Recorder("Closing");
        r.start();
        MDTService.sendMessage("Nobody", "lost");
        // The report for an unknown name is checked with no wait, right after the send.
        assertTrue(out.toString().contains("--MDT: findMDT(): thread does not exist Nobody"));
        MDTService.sendMessage("Closing", CLOSE);
        waitFor("--MDT: Closing thread closed");
        MDTService.sendMessage("Closing", "late");
        assertTrue(out.toString().contains("--MDT: findMDT(): thread does not exist Closing"));
        // The close command is itself processed before the thread deregisters; the late message
        // does not arrive.
        assertEquals(Arrays.asList("close:null"), r.seen);
    }

    @Test
    public void theTimerRepeatsATaskUntilItIsCancelled() {
        AtomicInteger runs = new AtomicInteger();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        long start = System.nanoTime();
        // No delay, a 20 ms period.
        MDTService.timerSchedule(task, 0, 20);
        MDTService.pauseThread(200);
        assertTrue(System.nanoTime() - start >= 200_000_000L);
        task.cancel();
        int counted = runs.get();
        // About 10 runs are expected in 200 ms; the range leaves room for timer jitter.
        assertTrue("runs " + counted, counted >= 3 && counted <= 20);
        MDTService.pauseThread(100);
        // No run happens after the cancel.
        assertEquals(counted, runs.get());
    }
}
