/*
 * Base worker thread that takes commands one at a time from its own bounded queue and passes them
 * to processMessage, which subclasses override. The constructor registers the thread by name with
 * the manager so that MDTService.sendMessage can reach it, but the owner must still call start.
 * Closing is signalled by the close command given at construction, compared by reference. After
 * handling it, the thread deregisters and discards further messages. run never returns. An
 * IOException from processMessage ends the process with EXIT_PROGFAIL.
 */
package uk.cytevo.rpiembeddedlibrary.thread;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class MDThread<C> extends Thread {

    /**
     * With capacity 1, a second send blocks until this thread has taken the first message.
     */
    private final static int DEFAULTQUEUESIZE = 1;
    private final BlockingQueue<QueueObject> commandQueue;
    private final C closecommand;

    public MDThread(String name, C closecommand) {
        this(name, closecommand, DEFAULTQUEUESIZE);
    }

    /**
     * Registers before start; a second thread with the same name replaces the first in the
     * manager's map.
     */
    public MDThread(String name, C closecommand, int queueCapacity) {
        super(name);
        commandQueue = new ArrayBlockingQueue<>(queueCapacity);
        this.closecommand = closecommand;
        MDThreadManager.getInstance().registerMDT(this);
    }

    public void sendCloseMessage() {
        Reporting.report("MDT", 5, "SendCloseMessage(): ->%s", this.getName());
        sendMessage(new QueueObject(closecommand, null));
    }

    public void sendMessage(C command) {
        Reporting.report("MDT", 5, "SendMessage(): %s->%s", command, this.getName());
        sendMessage(new QueueObject(command, null));
    }

    public void sendMessage(C command,
            Object commandParameters) {
        Reporting.report("MDT", 5, "SendMessageAndParameters(): %s->%s", command, this.getName());
        sendMessage(new QueueObject(command, commandParameters));
    }

    /**
     * offer gives the non-blocking path; only when the queue is full is a warning logged before
     * put blocks. Interrupts are reported and the loop retries, so a message is never dropped.
     */
    private void sendMessage(QueueObject qo) {
        while (true) {
            try {
                if (!commandQueue.offer(qo)) {
                    Reporting.report("MDT", 3, "About to block on queue %s with command %s", this.getName(), qo.command);
                    commandQueue.put(qo);
                }
                return;
            } catch (InterruptedException ex) {
                Reporting.report("MDT", 3, "Interrupted while on queue %s with command %s", this.getName(), qo.command);
            }
        }
    }

    /**
     * Final so that subclasses change behaviour only through processMessage; the loop has no exit,
     * and after closing it keeps taking messages.
     */
    @Override
    public final void run() {
        while (true) {
            QueueObject qo;
            try {
                qo = commandQueue.take();
            } catch (InterruptedException ex) {
                Reporting.report("MDT", 3, "Interrupted on queue %s while waiting for next message", this.getName());
                continue;
            }
            Reporting.report("MDT", 4, "ProcessMessage(): %s->%s", qo.command, this.getName());
            try {
                // Reference equality: an equal but different command object does not close the
                // thread.
                if (qo.command == closecommand) {
                    Reporting.report("MDT", 1, "%s thread closing", this.getName());         
                }
                processMessage(qo.command, qo.commandParameters);
                if (qo.command == closecommand){
                    MDThreadManager.getInstance().hasClosed(this);
                    // keep draining late messages so that senders never block on this closed thread
                    for (int count = MDTService.getMDThreadCount(); count > 0; count--) {
                        while (commandQueue.poll() != null) {
                        }
                        MDTService.pauseThread(1);
                    }               
                    Reporting.report("MDT", 1, "%s thread closed", this.getName());  
                }
            } catch (IOException ex) {
               MDTService.reportExceptionAndExit( ex, MDTService.Exitcode.EXIT_PROGFAIL);
            }
        }
    }

    /**
     * The default ignores every command, including the close command.
     */
    protected void processMessage(C command,
            Object commandParameters) throws IOException {}

    /**
     * Parameters are null when the sender gave none.
     */
    private class QueueObject {

        public final C command;
        public final Object commandParameters;

        public QueueObject(C command,
                Object commandParameters) {
            this.command = command;
            this.commandParameters = commandParameters;
        }
    }
}
