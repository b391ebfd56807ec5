package app.data;

import java.util.Collection;
import java.util.List;

/**
 * A list that tells its listeners when it changes. The List methods edit the data and
 * notify; update replaces all the data and notifies.
 */
public interface DataSource<T> extends List<T> {

    /** The backing list; edits through it do not notify. */
    List<T> data();

    /**
     * Replaces all items with these and notifies once.
     */
    void update(Collection<? extends T> items);

    void update(T[] items);

    /**
     * Tells every listener about a change, including edits made through data().
     */
    void fireChanged(ChangeEvent change);

    void addOnChangedListener(OnChanged<? super DataSource<T>> listener);

    void removeOnChangedListener(OnChanged<? super DataSource<T>> listener);

    void onDestroy();
}
