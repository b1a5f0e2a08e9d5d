package uk.cytevo.rpiembeddedlibrary.thread;

import java.io.IOException;

/**
 * The main of the child JVMs that ShutdownTest starts: args[0] names the case.
 */
public class ShutdownChild extends MDThread<String> {

    private ShutdownChild(String name) {
        super(name, "close", 10);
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
    }

    public static void main(String[] args) {
        Reporting.setReportingLevels("t2");
        ShutdownChild first = new ShutdownChild("First");
        ShutdownChild second = new ShutdownChild("Second");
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
            default:
                first.sendMessage("fail");
        }
    }
}
