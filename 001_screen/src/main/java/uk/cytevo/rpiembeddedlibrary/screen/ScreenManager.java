/*
 * Static entry points that forward each call unchanged to the single ScreenManagerWorker instance,
 * so all callers share one set registry, one current set and one history stack. The switch calls
 * push the current set onto that history, popScreenSet returns to the set pushed last, and
 * selectScreenSet starts afresh with an empty history.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;

public class ScreenManager {

    public static void add(ScreenSet set) {
        ScreenManagerWorker.getInstance().add(set);
    }

    public static ScreenSet getScreenSet() {
        return ScreenManagerWorker.getInstance().getScreenSet();
    }

    public static Screen getScreen() {
        return ScreenManagerWorker.getInstance().getScreen();
    }

    public static Screen switchScreenSet(String id) throws IOException {
        return ScreenManagerWorker.getInstance().switchScreenSet(id);
    }

    public static Screen switchScreenSet(String id, int screenno) throws IOException {
        return ScreenManagerWorker.getInstance().switchScreenSet(id, screenno);
    }

    public static Screen popScreenSet() throws ScreenException, IOException {
        return ScreenManagerWorker.getInstance().popScreenSet();
    }

    public static Screen selectScreenSet(String id) throws IOException {
        return ScreenManagerWorker.getInstance().selectScreenSet(id);
    }

    public static String getCurrentScreenSetId() {
        return ScreenManagerWorker.getInstance().getCurrentScreenSetId();
    }

}
