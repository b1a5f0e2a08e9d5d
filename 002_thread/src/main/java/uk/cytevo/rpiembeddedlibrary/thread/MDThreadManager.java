package uk.cytevo.rpiembeddedlibrary.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MDThreadManager {

    private final Map<String, MDThread> mdtregister = new ConcurrentHashMap<>();
    private final CloseActions closeactions = new CloseActions();
    /**
     * Starts as EXIT_KILL so an external shutdown (hook) reports 1 unless fireShutdownHandler or
     * reportExceptionAndExit set another code.
     */
    private static MDTService.Exitcode exitcode = MDTService.Exitcode.EXIT_KILL;
    private static MDThreadManager instance = null;
    private static int mdThreadCount = 0;

    /**
     * Lazy creation is unsynchronised; first use should happen on one thread.
     */
    protected static MDThreadManager getInstance() {
        if (instance == null) {
            instance = new MDThreadManager();
        }
        return instance;
    }

    private MDThreadManager() {
        Reporting.registerControl("MDT", 't');
    }
    
    /**
     * The same CloseActions object serves as hook and as manually started thread, so only one of
     * the two paths can run it.
     */
    protected void enableShutdownHandler(){
         Runtime.getRuntime().addShutdownHook(closeactions);
    }
    
    protected void fireShutdownHandler(MDTService.Exitcode exitc){
           exitcode = exitc;
           closeactions.start();
    }

    protected synchronized void registerMDT(MDThread mdt) {
        mdtregister.put(mdt.getName(), mdt);
        // Counts registrations only; never decremented on close, so it reflects every thread ever
        // created.
        mdThreadCount++;
    }

    protected int getMDThreadCount() {
        return mdThreadCount;
    }

    protected synchronized void hasClosed(MDThread mdt) {
        mdtregister.remove(mdt.getName());
    }
    
    protected void reportExceptionAndExit(Exception e, MDTService.Exitcode exitcode){
        e.printStackTrace();
        // recorded for the hook, whose halt ends the JVM with it
        MDThreadManager.exitcode = exitcode;
        // A calling thread stays in exit and takes no close message, so the hook does not wait for it.
        if (Thread.currentThread() instanceof MDThread) {
            hasClosed((MDThread) Thread.currentThread());
        }
        // Exits straight away, so shutdown hooks still run but threads get no close message unless
        // the hook is enabled.
        System.exit(exitcode.rc);
    }

    protected MDThread findMDT(String name) {
        // Read without the lock, unlike register and remove.
        MDThread mdt = mdtregister.get(name);
        if (mdt == null) {
            Reporting.report("MDT", 3, "findMDT(): thread does not exist " + name);
        }
        return mdt;
    }

    /**
     * Unsynchronised, so a thread that has closed can deregister while a send waits on a full queue.
     */
    private void sendAllCloseMessages() {
        mdtregister.entrySet().stream().
                map(e -> e.getValue()).
                forEach(t -> {
                    t.sendCloseMessage();
                });
    }

    private class CloseActions extends Thread {

        public CloseActions() {
            super("Close Actions");
        }

        @Override
        public void run() {
            sendAllCloseMessages();
            MDTService.shutdownTimer();
            // wait up to 10 seconds for all threads to report closed
            for (int t = 0; t < 10; t++) {
                MDTService.pauseThread(1000);
                if (mdtregister.isEmpty()) {
                    Reporting.report("MDT", 2, "Close application - all threads have closed");
                    Runtime.getRuntime().halt(exitcode.rc);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Forced close on application - not all threads have closed but timeout has occurred. Threads are:");
            mdtregister.keySet().
                    stream().
                    forEach((name) -> {
                        sb.append("\n        ");
                        sb.append(name);
                    });
            Reporting.report("MDT", 2, sb.toString());
            // A timeout never reports success: EXIT_OK becomes EXIT_PROGFAIL (2).
            Runtime.getRuntime().halt((exitcode == MDTService.Exitcode.EXIT_OK ? MDTService.Exitcode.EXIT_PROGFAIL : exitcode).rc);
        }
    }
}
