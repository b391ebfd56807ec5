package app.lifecycle;

/** The lifecycle callbacks of an App, Activity or Fragment; each gets the controller it came from. */
public interface UiLifecycle {
    void onCreate(UiLifecycleController container);

    void onStart(UiLifecycleController container);

    void onResume(UiLifecycleController container);

    /**
     * visible is the new visibility; the other callbacks carry only the controller.
     */
    void onVisibilityChanged(UiLifecycleController container, boolean visible);

    void onPause(UiLifecycleController container);

    void onStop(UiLifecycleController container);

    void onSaveState(UiLifecycleController container);

    void onDestroy(UiLifecycleController container);
}
