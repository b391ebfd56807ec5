package app.lifecycle;

/** An App, Activity or Fragment whose lifecycle others can listen to. */
public interface UiLifecycleController {
    void addLifecycleListener(UiLifecycle listener);

    boolean removeLifecycleListener(UiLifecycle listener);
}
