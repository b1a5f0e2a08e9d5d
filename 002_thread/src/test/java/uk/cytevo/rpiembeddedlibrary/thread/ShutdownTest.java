/*
 * Runs each ShutdownChild mode in its own child JVM and checks how that JVM ends. All five
 * children are started once, before any test, and kept in static fields. Each test then takes its
 * own children and waits for them. It checks each child's combined output and exit code, so the
 * children's run times overlap rather than add up.
 */
package uk.cytevo.rpiembeddedlibrary.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each case ends its JVM, so each runs in a child JVM; they run side by side, the forced closes
 * taking 10 s.
 */
public class ShutdownTest {

    private static Process reboot, fail, failhooked, hang, relay;

    private static Process child(String mode) throws IOException {
        // The child uses the same java executable and class path as the test JVM, so ShutdownChild
        // and the library load there too. Standard error is merged into standard output, so stack
        // traces appear in the text the tests search.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), ShutdownChild.class.getName(), mode)
                .redirectErrorStream(true).start();
    }

    @BeforeClass
    public static void startChildren() throws IOException {
        reboot = child("reboot");
        fail = child("fail");
        failhooked = child("failhooked");
        hang = child("hang");
        relay = child("relay");
    }

    private static String output(Process p, int rc) throws InterruptedException {
        // A child still running after 30 s is killed and waited for. Without this wait, exitValue
        // would throw, because the process would not yet have ended.
        if (!p.waitFor(30, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        String output = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining("\n"));
        // The child's whole output is the assertion message, so a wrong exit code shows what the
        // child printed.
        assertEquals(output, rc, p.exitValue());
        return output;
    }

    @Test
    public void everyThreadClosesAndTheJvmEndsWithTheExitCode() throws InterruptedException {
        // Both these modes are expected to end with code 3, after both threads got the close and
        // the all-closed line was printed.
        for (Process p : new Process[]{reboot, relay}) {
            String output = output(p, 3);
            assertTrue(output, output.contains("First got close") && output.contains("Second got close"));
            assertTrue(output, output.contains("--MDT: Close application - all threads have closed"));
        }
    }

    @Test
    public void anIOExceptionFromProcessMessageEndsTheJvmWith2() throws InterruptedException {
        assertTrue(output(fail, 2).contains("java.io.IOException: processing failed"));
        String output = output(failhooked, 2);
        // the failing thread, held in exit, is not waited for
        assertTrue(output, output.contains("Second got close") && output.contains("--MDT: Close application - all threads have closed"));
    }

    @Test
    public void aForcedCloseListsTheOpenThreadsAndNeverEndsWith0() throws InterruptedException {
        String output = output(hang, 2);
        // The forced-close line must be followed, after a newline and indent, by First, the thread
        // still open at the timeout.
        assertTrue(output, output.contains("Forced close on application - not all threads have closed but timeout has occurred. Threads are:\n        First"));
        assertTrue(output, output.contains("Second got close"));
    }
}
