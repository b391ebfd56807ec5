package app;

/** The result of an asynchronous call: exactly one of the two methods is called. */
public interface Callback<T> {
    /**
     * Called once, with the value the call produced, when it succeeds.
     */
    void onResult(T result);

    /**
     * Called instead of onResult when the call fails.
     */
    void onError(Throwable error);
}
