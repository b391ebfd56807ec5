/*
 * Base for a section that shows a single row. getView reuses a recycled view or builds one through
 * createView, then hands it to bind. Visibility changes reach registered OnChanged listeners
 * through fireChanged, and propagateChange climbs the parent chain so the topmost section is the
 * one that fires. Two flags mute notifications on request and block re-entrant firing while
 * listeners run, and a lazily created map carries arbitrary named properties.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.OnChanged;

import com.miritix.app.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSection implements Section {

    /**
     * Held weakly, so a child does not keep its parent alive; getParent returns null once the
     * parent is collected.
     */
    private WeakReference<Section> parent;

    private boolean silent;
    /**
     * True only while fireChanged runs its listeners; a listener that calls fireChanged on this
     * section again is ignored instead of recursing.
     */
    private boolean isChangeFiring;

    /**
     * Created on the first addOnChangedListener, so null means no listener was ever added.
     */
    List<OnChanged> changeListeners = null;

    boolean visible = true;
    private Map<String, Object> props;
    int globalStart;

    @Override
    public View getView(LayoutInflater inflater, int localPos, View recycled, ViewGroup parent) {
        View result = recycled;
        if (result == null) {
            result = createView(inflater, parent);
        }
        bind(localPos, result);
        return result;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public void bind(int index, View v) {

    }

    @Override
    public void buildLayoutIndex() {

    }

    @Override
    public int size() {
        // One row when visible, none when hidden; a parent adapter adds these sizes up to lay out
        // global positions.
        return isVisible() ? 1 : 0;
    }

    @Override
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

    @Override
    /** @see Section.getGlobalStart */
    public int getGlobalStart() {
        return globalStart;
    }

    @Override
    /** @see Section.setGlobalStart */
    public void setGlobalStart(int globalStart) {
        this.globalStart = globalStart;
    }

    @Override
    public void setVisible(boolean visible) {
        // Only a real change fires, so calling setVisible(false) twice notifies once.
        boolean v = this.visible;
        this.visible = visible;
        if (v != visible) {
            fireChanged();
        }
    }

    /** @see Section.fireChanged */
    public void fireChanged() {
        App.log().debug(this, "fireChanged %s silent:%s isChangeFiring:%s", changeListeners, silent, isChangeFiring);
        // A silenced change is dropped, not queued; calling silence(false) later does not replay
        // it.
        if (!silent && !isChangeFiring) {
            isChangeFiring = true;
            if (changeListeners != null) {
                // A copy is walked, so a listener may add or remove listeners as it runs.
                for (OnChanged l : new ArrayList<OnChanged>(changeListeners)) {
                    try {
                        // Each listener's exception is logged and the loop goes on, so one failing
                        // listener does not stop the rest.
                        l.onChanged(this, ChangeEvent.UPDATE);
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                }
            }
            isChangeFiring = false;
        }

    }

    /** @see Section.isVisible */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void silence(boolean b) {
        silent = b;
    }

    @Override
    public void propagateChange() {
        // Hands the change up one level; each parent repeats this until a section with no parent
        // fires to its own listeners.
        if (getParent() != null) {
            getParent().propagateChange();
        } else {
            fireChanged();
        }
    }

    /** @see Section.getParent */
    public Section getParent() {
        return parent == null ? null : parent.get();
    }

    /** @see Section.setParent */
    public void setParent(Section parent) {
        // Even a null parent is wrapped; getParent then yields null, as it does when no parent was
        // ever set.
        this.parent = new WeakReference<Section>(parent);
    }


    /**
     * Gets a property value.
     *
     * @param name The property name.
     * @return The property value.
     */
    public Object prop(String name) {
        // Returns null both for a name never set and for a name stored with a null value.
        return props == null ? null : props.get(name);
    }

    /**
     * Sets a property value.
     *
     * @param name  The property name.
     * @param value The property value.
     */
    public BaseSection prop(String name, Object value) {
        if (props == null) {
            props = new HashMap<String, Object>();
        }
        props.put(name, value);
        return this;
    }

}
