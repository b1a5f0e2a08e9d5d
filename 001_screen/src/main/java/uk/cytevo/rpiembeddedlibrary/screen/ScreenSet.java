package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

public class ScreenSet<A> {

    private final List<Screen> set = new ArrayList<>();
    private static final int NOTASCREEN = -1;
    private static final int FIRSTSCREEN = 0;
    /**
     * lastScreen stays -1 while empty, so get(int) then asks for index -1 and throws.
     */
    private int lastScreen = NOTASCREEN;
    private int currentScreen = NOTASCREEN;
    private final String id;
    private final A actions;

    public ScreenSet(String id) {
        // The cast picks the (id, actions) constructor rather than one taking screens.
        this(id, (A) null);
    }

    public ScreenSet(String id, A actions) {
        this.id = id;
        this.actions = actions;
    }

    public ScreenSet(String id, A actions, Screen screen) {
        add(screen);
        this.id = id;
        this.actions = actions;
    }

    public ScreenSet(String id, Screen screen) {
        this(id, null, screen);
    }

    public ScreenSet(String id, A actions, Screen[] screens) {
        add(screens);
        this.id = id;
        this.actions = actions;
    }

    public ScreenSet(String id, Screen[] screens) {
        this(id, null, screens);
    }

    public ScreenSet(String id, A actions, List<Screen> screens) {
        add(screens);
        this.id = id;
        this.actions = actions;
    }

    public ScreenSet(String id, List<Screen> screens) {
        this(id, null, screens);
    }

    public String getId() {
        return id;
    }

    public A getActions() {
        return this.actions;
    }

    public final void add(Screen screen) {
        set.add(screen);
        this.lastScreen = set.size() - 1;
    }

    public final void add(Screen[] screens) {
        set.addAll(Arrays.asList(screens));
        this.lastScreen = set.size() - 1;
    }

    public final void add(List<Screen> screens) {
        set.addAll(screens);
        this.lastScreen = set.size() - 1;
    }

    public final Screen first() throws IOException {
        Reporting.report("Screen", 3, "Screen move to first");
        return get(FIRSTSCREEN);
    }

    public final Screen last() throws IOException {
        Reporting.report("Screen", 3, "Screen move to last");
        return get(lastScreen);
    }

    public final Screen previous() throws IOException {
        Reporting.report("Screen", 3, "Screen move to previous");
        return get(currentScreen - 1);
    }

    public final Screen next() throws IOException {
        Reporting.report("Screen", 3, "Screen move to next");
        return get(currentScreen + 1);
    }

    /**
     * Throws IndexOutOfBoundsException while no screen has been shown, since currentScreen is
     * still -1.
     */
    public final Screen get() {
        return set.get(currentScreen);
    }

    /**
     * Out-of-range indexes are clamped, so previous on the first screen and next on the last stay
     * put. Focus changes only when the index changes (or after reenter), the old screen losing
     * focus before the new one gains it.
     */
    protected Screen get(int index) throws IOException {
        if (index < 0) {
            index = 0;
        }
        if (index > lastScreen) {
            index = lastScreen;
        }
        Screen s = set.get(index);
        if (index != currentScreen) {
            if (currentScreen != NOTASCREEN) {
                get().focusLost();
            }
            s.focusGained();
        }
        currentScreen = index;
        return s;
    }

    /**
     * The set is entered again: the screen it showed lost focus when the set was left, so the
     * next move gives focus to its screen even at the same index.
     */
    void reenter() {
        currentScreen = NOTASCREEN;
    }

}
