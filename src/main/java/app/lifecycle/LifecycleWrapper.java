/*
 * Passes each UiLifecycle callback on to a list of lifecycles, handing each one the same
 * controller, in the order they were added.
 */
package app.lifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A UiLifecycle that hands each callback on to its lifecycles, in the order they were added. */
public class LifecycleWrapper implements UiLifecycle {

    /**
     * A plain ArrayList with no locking, and getLifecycles returns this same list, so edits
     * through it change which lifecycles are called.
     */
    private final List<UiLifecycle> lifecycles = new ArrayList<>();

    public LifecycleWrapper() {
    }

    /**
     * The order of the arguments becomes the call order.
     */
    public LifecycleWrapper(UiLifecycle... lifecycles) {
        this.lifecycles.addAll(Arrays.asList(lifecycles));
    }

    public List<UiLifecycle> getLifecycles() {
        return lifecycles;
    }

    public void add(UiLifecycle l) {
        // add and addLifecycleListener do the same thing, and neither checks for duplicates, so a
        // lifecycle added twice is called twice.
        lifecycles.add(l);
    }

    public void addLifecycleListener(UiLifecycle l) {
        lifecycles.add(l);
    }

    public boolean removeLifecycleListener(UiLifecycle l) {
        // Removes only the first equal entry, and returns false when there is none.
        return lifecycles.remove(l);
    }

    // A listener may remove itself while it is called, so each pass runs over a copy.
    private List<UiLifecycle> snapshot() {
        return new ArrayList<>(lifecycles);
    }

    public void onCreate(UiLifecycleController c) {
        // A lifecycle added during a pass is first called on the next callback, and one removed
        // during a pass is still called in this one.
        for (UiLifecycle l : snapshot()) l.onCreate(c);
    }

    public void onStart(UiLifecycleController c) {
        for (UiLifecycle l : snapshot()) l.onStart(c);
    }

    public void onResume(UiLifecycleController c) {
        for (UiLifecycle l : snapshot()) l.onResume(c);
    }

    public void onVisibilityChanged(UiLifecycleController c, boolean visible) {
        for (UiLifecycle l : snapshot()) l.onVisibilityChanged(c, visible);
    }

    public void onPause(UiLifecycleController c) {
        for (UiLifecycle l : snapshot()) l.onPause(c);
    }

    public void onStop(UiLifecycleController c) {
        for (UiLifecycle l : snapshot()) l.onStop(c);
    }

    public void onSaveState(UiLifecycleController c) {
        for (UiLifecycle l : snapshot()) l.onSaveState(c);
    }

    public void onDestroy(UiLifecycleController c) {
        for (UiLifecycle l : snapshot()) l.onDestroy(c);
    }
}
