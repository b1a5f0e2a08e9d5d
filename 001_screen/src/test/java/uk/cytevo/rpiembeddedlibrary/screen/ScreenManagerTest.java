/*
 * Checks ScreenManager's history of screen sets: switching remembers the current set, popping
 * returns to it, and selecting starts a new history. Each entry to or exit from a set is checked
 * through the focus log of the screens involved.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class ScreenManagerTest {

    /**
     * Shared by every screen, and cleared by assertLog after each check.
     */
    private static final List<String> log = new ArrayList<>();
    private static Screen a1, a2, b1;

    @BeforeClass
    public static void setUp() throws IOException {
        Reporting.setReportingLevels("s1");
        SerialTFTDisplay display = new Device().directDisplay();
        a1 = new ScreenTest.Logged("a1", display, log);
        a2 = new ScreenTest.Logged("a2", display, log);
        b1 = new ScreenTest.Logged("b1", display, log);
        // Sets are added once for the class because ScreenManager holds them statically.
        ScreenManager.add(new ScreenSet<>("A", new Screen[]{a1, a2}));
        ScreenManager.add(new ScreenSet<>("B", b1));
    }

    private static void assertLog(String... entries) {
        assertEquals(Arrays.asList(entries), log);
        log.clear();
    }

    @Test
    public void setsAreEnteredAndLeftWithTheirScreensFocusAndSelectStartsANewHistory() throws IOException {
        // With no current set, switching records nothing, so a pop is refused at once.
        assertEquals(b1, ScreenManager.switchScreenSet("B"));
        assertPopRefused(b1);
        // Selecting enters A at its first screen; next then moves to a2.
        assertEquals(a1, ScreenManager.selectScreenSet("A"));
        assertEquals(a2, ScreenManager.getScreenSet().next());
        assertLog("gained b1", "lost b1", "gained a1", "lost a1", "gained a2");
        assertEquals(b1, ScreenManager.switchScreenSet("B"));
        assertEquals("B", ScreenManager.getCurrentScreenSetId());
        assertLog("lost a2", "gained b1");
        // Popping returns to A on the screen it was left on, a2.
        assertEquals(a2, ScreenManager.popScreenSet());
        assertEquals(a2, ScreenManager.getScreen());
        assertLog("lost b1", "gained a2");
        assertEquals(b1, ScreenManager.switchScreenSet("B"));
        assertLog("lost a2", "gained b1");
        // Entering A at index 0 moves A to a1, so the later pop back to A also lands on a1.
        assertEquals(a1, ScreenManager.switchScreenSet("A", 0));
        assertLog("lost b1", "gained a1");
        assertEquals(b1, ScreenManager.popScreenSet());
        assertEquals(a1, ScreenManager.popScreenSet());
        assertEquals("A", ScreenManager.getCurrentScreenSetId());
        assertLog("lost a1", "gained b1", "lost b1", "gained a1");
        // The select after a switch drops that history: the pop is refused and no focus changes.
        ScreenManager.switchScreenSet("B");
        ScreenManager.selectScreenSet("A");
        log.clear();
        assertPopRefused(a1);
        assertLog();
    }

    /**
     * Checks both the refusal's message and that the current screen stays as it was.
     */
    private static void assertPopRefused(Screen current) throws IOException {
        try {
            ScreenManager.popScreenSet();
            fail();
        } catch (ScreenException e) {
            assertEquals("Attempting to pop when stack is empty", e.getMessage());
        }
        assertEquals(current, ScreenManager.getScreen());
    }
}
