package app.lifecycle;

/**
 * A UiLifecycle that does nothing by itself. Subclasses override the callbacks they need, or the
 * no-argument hooks onResume() and onDestroy(), which the callbacks of the same name call.
 */
public class SimpleLifecycle implements UiLifecycle {

    public void onCreate(UiLifecycleController container) {
    }

    public void onStart(UiLifecycleController container) {
    }

    /**
     * An override that does not call super skips the onResume() hook.
     */
    public void onResume(UiLifecycleController container) {
        onResume();
    }

    public void onVisibilityChanged(UiLifecycleController container, boolean visible) {
    }

    public void onPause(UiLifecycleController container) {
    }

    public void onStop(UiLifecycleController container) {
    }

    public void onSaveState(UiLifecycleController container) {
    }

    /**
     * An override that does not call super skips the onDestroy() hook.
     */
    public void onDestroy(UiLifecycleController container) {
        onDestroy();
    }

    /**
     * This is called from onResume(container) with no controller.
     */
    public void onResume() {
    }

    public void onDestroy() {
    }
}
