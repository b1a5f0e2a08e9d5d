package uk.cytevo.rpiembeddedlibrary.thread;

import java.io.IOException;

/**
 * The main of the child JVMs that ShutdownTest starts: args[0] names the case.
 */
public class ShutdownChild extends MDThread<String> {

    private ShutdownChild(String name, int queueCapacity) {
        super(name, "close", queueCapacity);
    }

    @Override
    protected void processMessage(String command, Object commandParameters) throws IOException {
        System.out.println(getName() + " got " + command);
        if (command.equals("fail")) {
            throw new IOException("processing failed");
        }
        if (command.equals("hang")) {
            MDTService.pauseThread(60000);
        }
        if (command.equals("relay")) {
            // by now Second has taken its close message, and the close actions wait for this queue
            MDTService.pauseThread(500);
            MDTService.sendMessage("Second", "relayed");
            MDTService.sendMessage("Second", "relayed");
        }
    }

    public static void main(String[] args) {
        Reporting.setReportingLevels("t2");
        int queueCapacity = args[0].equals("relay") ? 1 : 10;
        ShutdownChild first = new ShutdownChild("First", queueCapacity);
        ShutdownChild second = new ShutdownChild("Second", queueCapacity);
        first.start();
        second.start();
        if (!args[0].equals("fail")) {
            MDTService.enableShutdownHandler();
        }
        switch (args[0]) {
            case "reboot":
                MDTService.fireShutdownHandler(MDTService.Exitcode.EXIT_REBOOT);
                break;
            case "hang":
                first.sendMessage("hang");
                MDTService.fireShutdownHandler(MDTService.Exitcode.EXIT_OK);
                break;
            case "relay":
                // Second is sent its close first; First's queue is full
                first.sendMessage("relay");
                first.sendMessage("queued");
                MDTService.fireShutdownHandler(MDTService.Exitcode.EXIT_REBOOT);
                break;
            default:
                first.sendMessage("fail");
        }
    }
}
