/*
 * Wraps an ArrayList as a List that notifies listeners. AbstractList sends its edits through set,
 * add and remove, and each of these edits the backing list and then fires ChangeEvent.UPDATE, so
 * bulk edits such as addAll or clear fire once per element. update replaces the whole content with
 * a single notification.
 */
package app.data;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A DataSource over an ArrayList. */
public class ListDataSource<T> extends AbstractList<T> implements DataSource<T> {

    /**
     * Shared with whoever passed it to the constructor and with callers of data(), and edits made
     * directly on it notify nobody.
     */
    private final ArrayList<T> items;
    /**
     * Copy-on-write, so fireChanged iterates a snapshot and a listener may add or remove listeners
     * while being notified.
     */
    private final List<OnChanged<? super DataSource<T>>> listeners = new CopyOnWriteArrayList<>();

    public ListDataSource() {
        this(new ArrayList<T>());
    }

    public ListDataSource(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public List<T> data() {
        return items;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T set(int index, T element) {
        T old = items.set(index, element);
        // Fired after the edit, so listeners already see the new content.
        fireChanged(ChangeEvent.UPDATE);
        return old;
    }

    @Override
    public void add(int index, T element) {
        items.add(index, element);
        fireChanged(ChangeEvent.UPDATE);
    }

    @Override
    public T remove(int index) {
        T old = items.remove(index);
        fireChanged(ChangeEvent.UPDATE);
        return old;
    }

    @Override
    public void update(Collection<? extends T> newItems) {
        // The caller may hand over the backing list itself, so copy before clearing.
        ArrayList<T> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
        // One UPDATE for the whole replacement, where addAll would fire once per item.
        fireChanged(ChangeEvent.UPDATE);
    }

    @Override
    public void update(T[] newItems) {
        update(Arrays.asList(newItems));
    }

    @Override
    public void fireChanged(ChangeEvent change) {
        for (OnChanged<? super DataSource<T>> l : listeners) {
            l.onChanged(this, change);
        }
    }

    @Override
    public void addOnChangedListener(OnChanged<? super DataSource<T>> listener) {
        // A listener already present (by equals) is not added again, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeOnChangedListener(OnChanged<? super DataSource<T>> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        // Drops only the listeners; the items stay.
        listeners.clear();
    }
}
