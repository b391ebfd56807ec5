package app.lifecycle;

import android.content.Context;
import android.util.Log;

public class UiLifecycleUtils {

    /** Adds the listener to the context's lifecycle, when the context has one. */
    public static void addListener(Context context, UiLifecycle listener) {
        // A null context also fails this test, so the warning is logged and no exception is
        // thrown.
        if (context instanceof UiLifecycleController) {
            ((UiLifecycleController) context).addLifecycleListener(listener);
        } else {
            // The listener is then never called, so the caller gets no lifecycle callbacks from
            // this context.
            Log.w("UiLifecycleUtils", "Context " + context + " has no lifecycle: listener not added");
        }
    }
}
