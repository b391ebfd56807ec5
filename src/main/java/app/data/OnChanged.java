/*
 * A callback that receives the object that changed and a ChangeEvent saying what changed.
 */
package app.data;

public interface OnChanged<T> {
    void onChanged(T sender, ChangeEvent change);
}
