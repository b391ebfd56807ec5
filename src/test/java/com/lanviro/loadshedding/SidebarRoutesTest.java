package com.lanviro.loadshedding;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.miritix.ui.Sidebar;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.Route;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SidebarRoutesTest extends AppTestBase {

    /** Every sidebar item opens its screen: its route's fragment, the search activity, or the feedback mail. */
    @Test
    public void everySidebarItemOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        waitFor(() -> sidebar.getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            Sidebar.Item item = (Sidebar.Item) sidebar.getAdapter().getItem(i);
            sidebar.performItemClick(sidebar.getChildAt(i), i, i);
            waitFor(() -> true);
            if (item instanceof FeedbackSidebarItem) {
                Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                continue;
            }
            BaseRoute route = null;
            for (Route r : activity.getRoutes()) {
                if (r.getRoute().equals(((Sidebar.RoutableItem) item).getRoute())) {
                    route = (BaseRoute) r;
                }
            }
            assertNotNull(item.getId(), route);
            if (route instanceof LoadSheddingModule.ScheduleSearchRoute) {
                assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                assertEquals(item.getId(), route.getFragmentClass(), shown.getClass());
            }
        }
    }
}
