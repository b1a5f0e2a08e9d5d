/*
 * Static entry point that forwards application calls to the MDThreadManager singleton and owns one
 * shared daemon Timer. Sending a message looks up a registered MDThread by name and queues the
 * command on it, and an unknown name drops the message after findMDT reports it. For shutdown,
 * enableShutdownHandler installs the close actions as a JVM hook, and fireShutdownHandler runs
 * them at once with a chosen exit code. The close actions cancel the timer, so timerSchedule then
 * throws IllegalStateException.
 */
package uk.cytevo.rpiembeddedlibrary.thread;

import java.util.Timer;
import java.util.TimerTask;

public class MDTService {

    /**
     * The manager passes rc to System.exit or Runtime.halt, and a forced close after timeout turns
     * EXIT_OK into EXIT_PROGFAIL.
     */
    public enum Exitcode {

        EXIT_OK(0),
        EXIT_KILL(1),
        EXIT_PROGFAIL(2),
        EXIT_REBOOT(3),
        EXIT_POWEROFF(4);
        public int rc;

        Exitcode(int rc) {
            this.rc = rc;
        }
    }
    /**
     * A daemon thread, so it never keeps the JVM alive; every scheduled task runs on this one
     * thread, so a slow task delays the others.
     */
    private static final Timer mdtTimer = new Timer("MDTServices Timer", true);

    protected static void shutdownTimer() {
        mdtTimer.cancel();
    }

    protected static int getMDThreadCount() {
        return MDThreadManager.getInstance().getMDThreadCount();
    }

    /**
     * An interrupt ends the sleep early and is only reported at level 3; the thread's interrupt
     * flag is left cleared.
     */
    public static void pauseThread(long millisecs) {
        try {
            Thread.sleep(millisecs);
        } catch (InterruptedException ex) {
            Reporting.report("MDT", 3, "Interrupted while waiting");
        }
    }

    public static void sendMessage(String mdtName, Object command) {
        MDThread t = MDThreadManager.getInstance().findMDT(mdtName);
        if (t != null) {
            t.sendMessage(command);
        }
    }

    public static void sendMessage(String mdtName, Object command,
            Object commandParameters) {
        MDThread t = MDThreadManager.getInstance().findMDT(mdtName);
        if (t != null) {
            t.sendMessage(command, commandParameters);
        }
    }

    /**
     * Runs tt repeatedly with fixed delay; both values are milliseconds.
     */
    public static void timerSchedule(TimerTask tt, long delay, long period) {
        mdtTimer.schedule(tt, delay, period);
    }
    
    public static void enableShutdownHandler(){
        MDThreadManager.getInstance().enableShutdownHandler();
    }
    
    public static void fireShutdownHandler(Exitcode exitcode){
         MDThreadManager.getInstance().fireShutdownHandler(exitcode);
   }
    
    public static void reportExceptionAndExit(Exception e, Exitcode exitcode){
         MDThreadManager.getInstance().reportExceptionAndExit(e, exitcode);
   }
}
