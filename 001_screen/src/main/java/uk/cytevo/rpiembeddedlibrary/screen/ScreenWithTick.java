package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;
import java.util.TimerTask;

import uk.cytevo.rpiembeddedlibrary.thread.MDTService;

/**
 * Screen used to implement a tick
 */
public class ScreenWithTick extends Screen {

    private final int tickinterval;
    private Ticker ticker;
    private boolean ticking = false;

    /**
     * create a screen
     *
     * @param id        - screen id
     * @param display   - display
     * @param tickrate
     */
    public ScreenWithTick(String id, SerialTFTDisplay display, int tickrate) {
        super(id, display);
        // tickrate is in seconds; e.g. 5 gives a 5000 ms period, with the first tick one period
        // after focus is gained.
        this.tickinterval = tickrate * 1000;
    }

    @Override
    void focusGained() throws IOException {
        super.focusGained();
        ticking = true;
        ticker = new Ticker();
        MDTService.timerSchedule(ticker, tickinterval, tickinterval);
    }

    @Override
    void focusLost() throws IOException {
        // The flag stops a cancel on a ticker that was never started or is already cancelled.
        if (ticking) {
            ticker.cancel();
            ticking = false;
        }
        super.focusLost();
    }

    /**
     * raise a tick to allow refresh of any components which are calc driven
     *
     * @param t
     * @throws IOException
     */
    public void tick(Ticker t) throws IOException {
    }

    /**
     * Runs on the timer thread, so tick runs on a different thread from focus changes; an
     * IOException there ends the program.
     */
    public class Ticker extends TimerTask {

        @Override
        public void run() {
            try {
                tick(this);
            } catch (IOException ex) {
                MDTService.reportExceptionAndExit(ex, MDTService.Exitcode.EXIT_PROGFAIL);
            }
        }

        @Override
        public boolean cancel() {
            ticking = false;
            return super.cancel();
        }
    }
}
