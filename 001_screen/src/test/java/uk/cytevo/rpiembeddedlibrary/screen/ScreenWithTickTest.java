/*
 * Checks that a ticking screen is ticked only while its set is current, stopping when another set
 * is switched in and resuming after the pop back.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.thread.MDTService;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class ScreenWithTickTest {

    @Test
    public void aScreenTicksWhileItHasFocus() throws IOException {
        Reporting.setReportingLevels("s1");
        SerialTFTDisplay display = new Device().directDisplay();
        AtomicInteger ticks = new AtomicInteger();
        // The waits below expect about one tick a second, with none at the moment focus is gained.
        ScreenManager.add(new ScreenSet<>("ticking", new ScreenWithTick("ticking", display, 1) {
            @Override
            public void tick(ScreenWithTick.Ticker t) {
                ticks.incrementAndGet();
            }
        }));
        // A plain screen with no ticking.
        ScreenManager.add(new ScreenSet<>("still", new Screen("still", display)));
        ScreenManager.selectScreenSet("ticking");
        MDTService.pauseThread(2500);
        assertEquals(2, ticks.get());
        // With the other set current, no tick arrives for 1.5 s.
        ScreenManager.switchScreenSet("still");
        MDTService.pauseThread(1500);
        assertEquals(2, ticks.get());
        // The pop brings the ticking screen back, and one more tick arrives.
        ScreenManager.popScreenSet();
        MDTService.pauseThread(1500);
        assertEquals(3, ticks.get());
    }
}
