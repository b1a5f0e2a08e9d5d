/*
 * Filters and prints log lines by component name and level. setReportingLevels stores a control
 * string. If the string is a single digit, that digit is the level for every name; otherwise
 * registerControl reads each component's key letter and the digit after it. report prints "--name:
 * message" only when the message level is at or below the effective level. In per-component mode,
 * names never registered print nothing. The string must be set before registerControl runs, for
 * example before the manager constructor registers "MDT" with key 't'.
 */
package uk.cytevo.rpiembeddedlibrary.thread;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class Reporting {

    private final static Map<String, Integer> reportinglevels = new HashMap<>();
    private static PrintStream ps = System.out;
    private static String reportinglevelsstring;
    private static int globallevel = -1;

    public static void setOutputStream(PrintStream out) {
        ps = out;
    }

    /**
     * "5" gives global level 5; "t4" resets the global level to -1, so per-component levels apply.
     */
    public static void setReportingLevels(String reporting) {
        reportinglevelsstring = reporting;
        globallevel = -1;
        if (reporting.length()==1) {
            char c = reporting.charAt(0);
            if (c >= '0' && c <= '9') {
                globallevel = Integer.parseInt(String.valueOf(c));
            }
        }
    }

    /**
     * For "t4" and key 't', p is 0 and the level is 4; an absent key gives 0. The value is fixed
     * at registration, and a later setReportingLevels call does not change it.
     */
    public static void registerControl(String name, char key) {
        int p = reportinglevelsstring.indexOf(key);
        int level = p == -1 ? 0 : Integer.parseInt(String.valueOf(reportinglevelsstring.charAt(p + 1)));
        reportinglevels.put(name, level);
    }

    public static void report(String name, int level, String msg) {
        if (globallevel==-1) {
            if (reportinglevels.containsKey(name) && level <= reportinglevels.get(name)) {
                ps.println("--" + name + ": " + msg);  
            }
        } else {
            if (level <= globallevel) {
                ps.println("--" + name + ": " + msg);  
            }
        }
    }

    public static void report(String name, int level, String format, Object insert1) {
        report(name, level, format, insert1, null, null, null);
    }

    public static void report(String name, int level, String format, Object insert1, Object insert2) {
        report(name, level, format, insert1, insert2, null, null);
    }

    public static void report(String name, int level, String format, Object insert1, Object insert2, Object insert3) {
        report(name, level, format, insert1, insert2, insert3, null);
    }

    /**
     * Formatting happens only after the level check, so suppressed messages are never formatted.
     * Unused trailing null arguments are ignored by String.format.
     */
    public static void report(String name, int level, String format, Object insert1, Object insert2, Object insert3, Object insert4) {
        if (globallevel==-1) {
            if (reportinglevels.containsKey(name) && level <= reportinglevels.get(name)) {
                String msg = String.format(format, insert1, insert2, insert3, insert4);
                 ps.println("--" + name + ": " + msg);    
            }
        } else {
            if (level <= globallevel) {
                String msg = String.format(format, insert1, insert2, insert3, insert4);
                 ps.println("--" + name + ": " + msg);    
            }
        }
    }
}
