/*
 * Checks that "t2s4" gives key t level 2, that a name registered under a key gets that key's
 * level, that a key with no level passes only level 0, and that an unregistered name prints
 * nothing. Printed lines have the form --Name: message, with arguments formatted and null shown as
 * "null".
 */
package uk.cytevo.rpiembeddedlibrary.thread;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ReportingTest {

    @Test
    public void keysGiveTheirRegisteredNamesTheirLevels() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Reporting.setOutputStream(new PrintStream(out, true));
        Reporting.setReportingLevels("t2s4");
        Reporting.registerControl("Keyed", 't');
        Reporting.registerControl("Unkeyed", 'q');
        Reporting.report("Keyed", 2, "keyed 2");
        Reporting.report("Keyed", 3, "keyed 3");
        Reporting.report("Unkeyed", 0, "unkeyed 0");
        Reporting.report("Unkeyed", 1, "unkeyed 1");
        Reporting.report("Never", 0, "never 0");
        Reporting.report("Keyed", 1, "%s=%d", "one", 1);
        // A null argument is printed as "null".
        Reporting.report("Keyed", 1, "%s %s %s %s", 'a', 2, 3.5, null);
        Reporting.report("Keyed", 3, "%s", "formatted 3");
        assertEquals(String.format("--Keyed: keyed 2%n--Unkeyed: unkeyed 0%n--Keyed: one=1%n--Keyed: a 2 3.5 null%n"),
                out.toString());
    }
}
