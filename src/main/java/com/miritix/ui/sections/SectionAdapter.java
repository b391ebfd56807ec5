/*
 * List adapter that is itself a section, so adapters can nest. buildLayoutIndex walks the child
 * sections in order, giving each a range of global positions, registering its layout ids as view
 * types and wiring it to report changes back. getView and getLayoutType then map a global position
 * to a child and a local position inside it. A child change runs through UpdateIndexes to
 * propagateChange, which climbs to the root adapter's fireChanged, and that re-runs onChanged to
 * reindex. Silence mutes both indexing and firing for the whole subtree.
 */
package com.miritix.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.OnChanged;

import com.miritix.ArrayUtils;
import com.miritix.DebugUtils;
import com.miritix.app.App;
import com.miritix.widgets.DataSourceAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionAdapter extends DataSourceAdapter<Section> implements Section {

    public static final boolean debug = false;

    /**
     * Maps a layout id to a dense view-type number in registration order, e.g. registering ids A,
     * B, A gives A to 0 and B to 1; Android expects types from 0 to getViewTypeCount()-1.
     */
    protected Map<Integer, Integer> viewTypeIndex = new HashMap<Integer, Integer>();
    /**
     * Keyed by child index in the data source and rebuilt from scratch on each buildLayoutIndex.
     */
    protected Map<Integer, SectionMeta> sectionIndex = new HashMap<Integer, SectionMeta>();
    private LayoutInflater inflater;
    /**
     * Total rows across children as of the last indexing; size reports 0 while this adapter is
     * hidden.
     */
    private int count = 0;
    private boolean consumeErrors = true;
    /**
     * One listener object shared by every child; it holds this adapter weakly so children do not
     * keep it alive.
     */
    UpdateIndexes updateIndexes = new UpdateIndexes(this);

    ArrayList<Integer> layouts = new ArrayList<Integer>();

    List<OnChanged> changeListeners = null;
    boolean visible = true;
    private Section parent;
    int globalStart;
    private boolean silent;
    private boolean isChangeFiring;

    public SectionAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void silence(boolean b) {
        silent = b;
        // Silence reaches every current child; a child added later keeps its own setting.
        for (Section s : getDataSource()) {
            s.silence(b);
        }
    }

    public SectionAdapter registerAllLayouts(Class<?> layoutClass) {
        // Every Integer key returned for the class is registered as a view type.
        for (Integer i : DebugUtils.getResources(layoutClass).keySet()) {
            registerLayout(i);
        }

        return this;
    }

    public SectionAdapter registerAllLayouts() {
        try {
            // Looks up the app's generated layout class by name; if it is missing, an unchecked
            // exception is thrown.
            registerAllLayouts(Class.forName(App.packageName() + ".R$layout"));
            return this;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, int localPos, View recycled, ViewGroup parent) {
        return getView(localPos, recycled, parent);
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        View result;
        try {
            // Maps the list position to a child and an offset in it, e.g. with children of sizes 2
            // and 3, position 3 is child 1, local 1.
            int section = globalToSection(index);
            int local = globalToLocal(index);
            Section s = get(section);
            result = s.getView(inflater, local, view, group);
        } catch (Exception e) {
            // With consumeErrors off the error is rethrown; otherwise it is logged and an empty
            // View fills the row so the list keeps drawing.
            if (!isConsumeErrors()) {
                throw (RuntimeException) e;
            }
            App.log().error(this, e);
            result = new View(getContext());
        }
        return result;
    }

    @Override
    public void onChanged(DataSource<Section> sender, ChangeEvent change) {
        App.log().debug(this, "onChanged items:%s", getCount());
        // The index is rebuilt before the base class sees the change, so count and view types
        // match the new children.
        buildLayoutIndex();
        super.onChanged(sender, change);
        // Passes internal=true, so listeners are notified without calling back into onChanged.
        fireChanged(true);
    }

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public int size() {
        return isVisible() ? count : 0;
    }

    @Override
    public void buildLayoutIndex() {
        // A silenced adapter keeps its old index, so count and positions stay as last built.
        if (silent) {
            return;
        }

        sectionIndex = new HashMap<Integer, SectionMeta>(getDataSource().size());

        int count = 0;

        // Ranges follow data-source order, e.g. children of sizes 1, 0 and 2 get 0..0, 1..0 and
        // 1..2, so the empty child never matches a position.
        for (Section s : getDataSource()) {
            // Children index first so their size and layout types are current before being read.
            s.buildLayoutIndex();

            registerLayout(s.getLayoutTypes());

            SectionMeta meta = new SectionMeta();
            meta.globalStart = count;
            count += s.size();
            meta.globalEnd = count - 1;

            sectionIndex.put(indexOf(s), meta);

            // Removing before adding keeps the shared listener from piling up on a child across
            // repeated indexing.
            s.removeOnChangedListener(updateIndexes);
            s.addOnChangedListener(updateIndexes);

            // Makes this adapter the child's parent so the child's changes and getGlobalStart
            // resolve through it.
            s.setParent(this);
            s.setGlobalStart(meta.globalStart);
        }

        this.count = count;
    }

    public void registerLayout(int... layout) {
        for (int l : layout) {
            // An id already present keeps its number, so view types stay stable across rebuilds.
            if (!viewTypeIndex.containsKey(l)) {
                viewTypeIndex.put(l, viewTypeIndex.size());
            }
        }
    }

    @Override
    public void propagateChange() {
        if (getParent() == null) {
            fireChanged();
        } else {
            getParent().propagateChange();
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeIndex.size();
    }

    @Override
    public int[] getLayoutTypes() {
        // The layout ids, which a parent adapter registers as its own types.
        return ArrayUtils.intArray(viewTypeIndex.keySet());
    }

    @Override
    public int getItemViewType(int position) {
        int localType = getLayoutType(position);
        // Turns the child's layout id into its registered view-type number.
        return viewTypeIndex.get(localType);
    }

    @Override
    public int getLayoutType(int position) {
        int section = globalToSection(position);
        // A position outside every child's range reports layout 0.
        if (section < 0) {
            return 0;
        }
        int local = globalToLocal(position);
        return get(section).getLayoutType(local);
    }

    public int indexOf(Section s) {
        return getDataSource().indexOf(s);
    }

    public int globalToSection(int global) {
        // A linear scan; HashMap order does not matter because ranges of non-empty children never
        // overlap and empty ranges never match.
        for (Map.Entry<Integer, SectionMeta> entry : sectionIndex.entrySet()) {
            if (entry.getValue().globalStart <= global && global <= entry.getValue().globalEnd) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public int globalToLocal(int global) {
        int section = -1;
        try {
            section = globalToSection(global);
            // Subtracts the child's start, e.g. position 3 in a child starting at 2 is local 1; -1
            // when no child holds the position.
            return section == -1 ? -1 : global - sectionIndex.get(section).globalStart;
        } catch (Exception e) {
            App.log().warn(this, "globalToLocal invalid index: %s, count:%s, section:%s sectionCount:%s", global, count, section, getDataSource().size());
        }
        return -1;
    }

    public void attach(AdapterView view) {
        // Indexes before the view gets the adapter, so the first count and view types are ready.
        buildLayoutIndex();
        view.setAdapter(this);
    }

    public com.miritix.ui.sections.SectionAdapter.AdapterTransaction beginUpdate() {
        return new AdapterTransaction();
    }

    /** @see Section.removeOnChangedListener */
    public void removeOnChangedListener(OnChanged listener) {
        if (changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    /** @see Section.addOnChangedListener */
    public void addOnChangedListener(OnChanged listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<OnChanged>();
        }
        changeListeners.add(listener);
    }

    /** @see Section.setVisible */
    public void setVisible(boolean visible) {
        App.log().debug(this, "setVisible %s %s", visible, this.visible);
        boolean v = this.visible;
        this.visible = visible;
        if (v != visible) {
            fireChanged();
        }
    }

    /** @see Section.fireChanged */
    public void fireChanged() {
        fireChanged(false);

    }

    /**
     * internal is true when called from onChanged; an external call also re-runs onChanged so the
     * index is rebuilt.
     */
    protected void fireChanged(boolean internal) {
        if (silent) {
            App.log().debug(this, "fireChanged silenced");
            return;
        }

        // Nested calls made while firing are dropped, which is what stops onChanged's own
        // fireChanged(true) from notifying a second time.
        if (!isChangeFiring) {
            isChangeFiring = true;
            if (changeListeners != null) {
                for (OnChanged l : changeListeners) {
                    try {
                        l.onChanged(SectionAdapter.this, ChangeEvent.UPDATE);
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                }
            }
            if (!internal) {
                onChanged(getDataSource(), ChangeEvent.UPDATE);
            }
            isChangeFiring = false;
        }
    }

    /** @see Section.isVisible */
    public boolean isVisible() {
        return visible;
    }

    @Override
    /** @see Section.getParent */
    public Section getParent() {
        return parent;
    }

    @Override
    /** @see Section.setParent */
    public void setParent(Section parent) {
        this.parent = parent;
    }

    /** @see Section.setGlobalStart */
    public void setGlobalStart(int start) {
        globalStart = start;
    }

    @Override
    /** @see Section.getGlobalStart */
    public int getGlobalStart() {
        // Absolute start is the parent's absolute start plus this adapter's offset, e.g. offset 4
        // under a parent starting at 10 gives 14.
        return getParent() != null ? parent.getGlobalStart() + globalStart : globalStart;
    }

    public boolean isConsumeErrors() {
        return consumeErrors;
    }

    public void setConsumeErrors(boolean consumeErrors) {
        this.consumeErrors = consumeErrors;
    }

    // Inner Classes:
    public class AdapterTransaction {
        ArrayList<Section> items = new ArrayList<Section>();

        public AdapterTransaction() {

        }

        public AdapterTransaction add(Section item) {
            items.add(item);
            return this;
        }

        public boolean commit() {
            App.log().debug(this, "commit");
            getDataSource().update(items);
            return true;
        }
    }

    /**
     * Inclusive range of global positions for one child; an empty child has globalEnd one below
     * globalStart.
     */
    public static class SectionMeta {
        public int globalStart;
        public int globalEnd;
    }

    static class UpdateIndexes implements OnChanged {

        private final WeakReference<SectionAdapter> weakAdapter;

        public UpdateIndexes(SectionAdapter adapter) {
            this.weakAdapter = new WeakReference<SectionAdapter>(adapter);
        }

        @Override
        public void onChanged(Object sender, ChangeEvent change) {
            // If the adapter has been collected, the event is ignored.
            if (weakAdapter != null && weakAdapter.get() != null) {
                weakAdapter.get().propagateChange();
            }
        }
    }

}
