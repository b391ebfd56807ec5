/*
 * Keeps a list of listeners for each event name in a map guarded by this object's lock, and calls
 * them on the thread that triggers. on and un edit a name's list under the lock, while trigger
 * copies the list under the lock and calls the copy outside it, so a running listener can call on,
 * un or trigger without disturbing the pass.
 */
package app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events with synchronous dispatch. A listener may add or remove listeners, and trigger
 * other events, while it is being called.
 */
public class EventBus {

    public interface Listener<T> {
        void onEvent(String event, T data);
    }

    private final Map<String, List<Listener>> listeners = new HashMap<>();

    public synchronized void on(String event, Listener l) {
        List<Listener> list = listeners.get(event);
        if (list == null) {
            listeners.put(event, list = new ArrayList<>());
        }
        // No duplicate check is made, so a listener added twice is called twice per trigger.
        list.add(l);
    }

    public synchronized void un(String event, Listener l) {
        List<Listener> list = listeners.get(event);
        if (list != null) {
            list.remove(l);
        }
    }

    @SuppressWarnings("unchecked")
    public void trigger(String event, Object data) {
        List<Listener> copy;
        synchronized (this) {
            List<Listener> list = listeners.get(event);
            if (list == null) {
                return;
            }
            // A listener added during this pass is first called on the next trigger, and one
            // removed during it is still called in this pass.
            copy = new ArrayList<>(list);
        }
        for (Listener l : copy) {
            l.onEvent(event, data);
        }
    }
}
