package uk.cytevo.rpiembeddedlibrary.thread;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * A global level stays for the life of the JVM, so it has a test class (and fork) of its own.
 */
public class ReportingGlobalTest {

    @Test
    public void aGlobalDigitSetsTheLevelForEveryName() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Reporting.setOutputStream(new PrintStream(out, true));
        Reporting.setReportingLevels("3");
        Reporting.registerControl("Keyed", 't');
        Reporting.report("Keyed", 3, "keyed 3");
        Reporting.report("Never", 3, "never %d", 3);
        Reporting.report("Keyed", 4, "keyed 4");
        Reporting.report("Never", 4, "never %d", 4);
        assertEquals(String.format("--Keyed: keyed 3%n--Never: never 3%n"), out.toString());
    }
}
