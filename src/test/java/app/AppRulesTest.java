/*
 * Pins down four behaviours: EventBus dispatch order and self-removal, the order in which
 * LifecycleWrapper calls its hooks, which ListDataSource edits notify listeners, and how
 * StringUtils.applyTemplate fills placeholders. Each test builds fresh objects and checks a
 * recorded list or string.
 */
package app;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class AppRulesTest {

    @Test
    public void eventBusDispatchesAtOnceAndLetsAListenerRemoveItselfAndTrigger() {
        final EventBus bus = new EventBus();
        final List<String> seen = new ArrayList<>();
        bus.on("done", (event, data) -> seen.add("done " + data));
        // This listener removes itself and then triggers 'done' during dispatch. 'done a' lands
        // before 'second a', so a nested trigger runs at once, and the removed listener never sees
        // 'b'.
        bus.on("start", new EventBus.Listener<String>() {
            public void onEvent(String event, String data) {
                bus.un("start", this);
                seen.add("start " + data);
                bus.trigger("done", data);
            }
        });
        // Still called for 'a' after the earlier listener removed itself, so a removal during
        // dispatch does not skip the listeners that follow.
        bus.on("start", (event, data) -> seen.add("second " + data));

        bus.trigger("start", "a");
        bus.trigger("start", "b");
        assertEquals(Arrays.asList("start a", "done a", "second a", "second b"), seen);
    }

    @Test
    public void lifecycleWrapperHandsOnInOrderWithTheOriginalController() {
        final List<String> calls = new ArrayList<>();
        // A stub that ignores listeners; the test only checks that the wrapper passes on this same
        // object.
        final UiLifecycleController controller = new UiLifecycleController() {
            public void addLifecycleListener(app.lifecycle.UiLifecycle l) {
            }

            public boolean removeLifecycleListener(app.lifecycle.UiLifecycle l) {
                return false;
            }
        };
        LifecycleWrapper wrapper = new LifecycleWrapper();
        // add hooks into the no-argument onResume, while addLifecycleListener gets the form that
        // takes the controller. The expected order shows that hooks from add run first.
        wrapper.add(new SimpleLifecycle() {
            @Override
            public void onResume() {
                calls.add("first hook");
            }
        });
        wrapper.addLifecycleListener(new SimpleLifecycle() {
            @Override
            public void onResume(UiLifecycleController c) {
                calls.add("second " + (c == controller));
            }
        });
        wrapper.onResume(controller);
        assertEquals(Arrays.asList("first hook", "second true"), calls);
    }

    @Test
    public void dataSourceListEditsAndUpdateNotifyButTheBackingListDoesNot() {
        final ListDataSource<String> source = new ListDataSource<>();
        final List<ChangeEvent> changes = new ArrayList<>();
        source.addOnChangedListener((OnChanged<DataSource<String>>) (sender, change) -> changes.add(change));
        // Editing data() directly bypasses notification, so no change is recorded.
        source.data().add("y");
        assertEquals(0, changes.size());
        source.add("x");
        source.set(0, "w");
        source.remove(1);
        // One change each for add, set and remove. Traced: [y], then [y, x], then [w, x], then
        // [w].
        assertEquals(3, changes.size());

        source.data().add("y");
        // Passing its own backing list to update still notifies, and the list reads w, y.
        source.update(source.data());
        assertEquals(Arrays.asList("w", "y"), source);
        source.update(new String[]{"z"});
        assertEquals(Arrays.asList("z"), source);
        // Each update adds one change, so 3 + 2 = 5.
        assertEquals(5, changes.size());
    }

    @Test
    public void applyTemplateFillsKnownNamesAndLeavesTheRest() {
        Map<String, String> vars = new HashMap<>();
        vars.put("title", "Stage $2");
        // A null value fills in as empty and an unknown name such as body stays literal. '$2' is
        // inserted as it is, not read as a regex group.
        vars.put("author", null);
        assertEquals("<h1>Stage $2</h1><p></p>{{body}}", StringUtils.applyTemplate("<h1>{{title}}</h1><p>{{author}}</p>{{body}}", vars));
    }
}
