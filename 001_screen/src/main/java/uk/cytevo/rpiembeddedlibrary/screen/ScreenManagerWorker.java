/*
 * Keeps a registry of ScreenSets by id, the current set, and a stack of sets left by switching,
 * and moves focus between their screens. On each change the current set's screen loses focus
 * before the new set's screen gains it. Switch and select reset the new set so that its first or
 * chosen screen gains focus, while pop gives focus back to the screen the popped set last showed.
 * getScreen and getCurrentScreenSetId need a set to have been switched to or selected first.
 */
package uk.cytevo.rpiembeddedlibrary.screen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import uk.cytevo.rpiembeddedlibrary.thread.Reporting;

/**
 * Manage a set of screesn
 *
 * NOT THREAD SAFE
 */
public class ScreenManagerWorker {

    private final Map<String, ScreenSet> sets = new HashMap<>();
    private ScreenSet currentScreenSet = null;
    private final List<ScreenSet> setStack = new ArrayList<>();
    private static ScreenManagerWorker instance = null;

    /**
     * get the instance
     *
     * @return
     */
    protected static ScreenManagerWorker getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ScreenManagerWorker();
        }
        return instance;
    }

    private ScreenManagerWorker() {
        Reporting.registerControl("Screen", 's');
    }

    protected void add(ScreenSet set) {
        // A second set with the same id replaces the first one in the registry.
        sets.put(set.getId(), set);
    }

    protected ScreenSet getScreenSet() {
        return currentScreenSet;
    }

    protected Screen getScreen() {
        return currentScreenSet.get();
    }

    protected Screen switchScreenSet(String id) throws IOException {
        ScreenSet set = knownSet(id);
        if (currentScreenSet != null && currentScreenSet.get() != null) {
            currentScreenSet.get().focusLost();
        }
        // The set is pushed even when switching to the set that is already current, so a pop then
        // returns to that same set.
        pushSet(currentScreenSet);
        currentScreenSet = set;
        Reporting.report("Screen", 2, "ScreenSet switched(push) -  %s", id);
        currentScreenSet.reenter();
        return currentScreenSet.first();
    }

    protected Screen switchScreenSet(String id, int screenno) throws IOException {
        ScreenSet set = knownSet(id);
        if (currentScreenSet != null && currentScreenSet.get() != null) {
            currentScreenSet.get().focusLost();
        }
        pushSet(currentScreenSet);
        currentScreenSet = set;
        Reporting.report("Screen", 2, "ScreenSet switched(push) -  %s - to screen %3d", id, screenno);
        currentScreenSet.reenter();
        return currentScreenSet.get(screenno);
    }

    protected Screen popScreenSet() throws ScreenException, IOException {
        ScreenSet popped = popSet();
        if (currentScreenSet != null && currentScreenSet.get() != null) {
            currentScreenSet.get().focusLost();
        }
        // No reenter is done here: the popped set keeps its screen index, and focus is given to
        // that screen directly below.
        currentScreenSet = popped;
        Reporting.report("Screen", 2, "ScreenSet poped - %s", currentScreenSet.getId());
        // the screen it showed when it was left gains focus again
        currentScreenSet.get().focusGained();
        return currentScreenSet.get();
    }

    protected Screen selectScreenSet(String id) throws IOException {
        ScreenSet set = knownSet(id);
        if (currentScreenSet != null && currentScreenSet.get() != null) {
            currentScreenSet.get().focusLost();
        }
        currentScreenSet = set;
        Reporting.report("Screen", 2, "ScreenSet selected - %s", id);
        // Selecting discards the history, so a pop straight after it throws ScreenException.
        setStack.clear();
        currentScreenSet.reenter();
        return currentScreenSet.first();
    }

    protected String getCurrentScreenSetId() {
        return currentScreenSet.getId();
    }

    private ScreenSet knownSet(String id) {
        // An unknown id throws NullPointerException before the old screen loses focus.
        return Objects.requireNonNull(sets.get(id), "no ScreenSet " + id);
    }

    private ScreenSet popSet() throws ScreenException {
        int idx = setStack.size();
        if (idx == 0) {
            // Popping an empty history throws before the current screen loses focus.
            throw new ScreenException("Attempting to pop when stack is empty");
        }
        return setStack.remove(idx - 1);
    }

    private void pushSet(ScreenSet set) {
        // Before any set is selected there is none to push, so a pop then has nothing to return to.
        if (set != null) {
            setStack.add(set);
        }
    }
}
