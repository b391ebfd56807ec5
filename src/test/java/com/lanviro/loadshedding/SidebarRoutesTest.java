/*
 * Checks MainActivity's sidebar against its routes and its NavigationController. One test clicks
 * all seven rows in turn and matches each item's route against getRoutes() to know what should
 * appear: a chooser for the feedback item, SearchActivity for the schedule search route, and
 * otherwise the route's fragment class in R.id.content_frame. Another follows the News on the
 * stages and Favourites items while an article is favourited and then un-favourited from its
 * options menu, reusing helpers from SettingsTest, NewsTest and ArticleViewTest.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SidebarRoutesTest extends AppTestBase {

    /** A destroyed shell's navigation is let go with it. */
    @Test
    public void destroyedShellLetsItsNavigationGo() throws Exception {
        // setup() runs create through resume. After destroy, NavigationController.from returns
        // null for the same activity object, so the controller is not kept past its activity.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(NavigationController.from(home.get()));
        home.pause().stop().destroy();
        assertNull(NavigationController.from(home.get()));
    }

    /** Every sidebar item opens its screen: its route's fragment, the search activity, or the feedback mail. */
    @Test
    public void everySidebarItemOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        waitFor(() -> sidebar.getChildCount() == 7);
        // All rows are clicked on the same activity. The feedback item has no route, so it is
        // checked by its chooser Intent and skipped before the cast to RoutableItem.
        for (int i = 0; i < 7; i++) {
            Sidebar.Item item = (Sidebar.Item) sidebar.getAdapter().getItem(i);
            sidebar.performItemClick(sidebar.getChildAt(i), i, i);
            waitFor(() -> true);
            if (item instanceof FeedbackSidebarItem) {
                Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                continue;
            }
            // Finds the route whose key equals the item's, with the last match winning.
            // assertNotNull, labelled with the item id, fails for an item that has no route.
            BaseRoute route = null;
            for (Route r : activity.getRoutes()) {
                if (r.getRoute().equals(((Sidebar.RoutableItem) item).getRoute())) {
                    route = (BaseRoute) r;
                }
            }
            assertNotNull(item.getId(), route);
            // ScheduleSearchRoute opens a separate activity instead of a fragment, so it is
            // checked through the next started activity. Every other route must put exactly its
            // fragment class into the content frame.
            if (route instanceof LoadSheddingModule.ScheduleSearchRoute) {
                assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                assertEquals(item.getId(), route.getFragmentClass(), shown.getClass());
            }
        }
    }

    /** The search item lists its keyword's articles; Favourites lists the favourited articles, and an un-favourited one goes. */
    @Test
    public void searchAndFavouritesItemsListTheirArticles() throws Exception {
        MainActivity activity = SettingsTest.openFromSidebar(3);
        // gridTitles collects title lists from the decor view. One entry must hold exactly these
        // two titles, in this order.
        waitFor(() -> NewsTest.gridTitles(activity.getWindow().getDecorView(), new ArrayList<>())
                .contains(Arrays.asList("How the stages work", "Winter outlook for the grid")));

        // Article a3 is favourited through its menu. A freshly opened Favourites screen at
        // position 4 must then list its title, and the later -Favourite on the same article object
        // empties it.
        FragmentViewActivity article = ArticleViewTest.openArticle("a3");
        clickMenuItem(article, "+Favourite");
        waitFor(() -> "Added to Favourites".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity favourites = SettingsTest.openFromSidebar(4);
        waitFor(() -> NewsTest.gridTitles(favourites.getWindow().getDecorView(), new ArrayList<>())
                .contains(Arrays.asList("Cape Town shields its residents")));

        clickMenuItem(article, "-Favourite");
        waitFor(() -> "Removed from Favourites".equals(ShadowToast.getTextOfLatestToast()));
        // A new MainActivity reloads Favourites. It must show the Nothing to show feedback title,
        // and the collected titles must be one empty list.
        MainActivity emptied = SettingsTest.openFromSidebar(4);
        waitFor(() -> {
            TextView shown = (TextView) emptied.findViewById(R.id.asyncFeedback).findViewById(R.id.title);
            return shown != null && shown.isShown() && shown.getText().toString().equals("Nothing to show");
        });
        assertEquals(Arrays.asList(Arrays.asList()), NewsTest.gridTitles(emptied.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** Taps the options menu item with the title, as a user does. */
    static void clickMenuItem(android.app.Activity activity, String title) throws Exception {
        // Polls until the options menu has an item with exactly this title and invoking it returns
        // true. The menu is null until it has been created, and the loop then returns false so the
        // wait continues.
        waitFor(() -> {
            Menu menu = shadowOf(activity).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                    return ((MenuItemImpl) menu.getItem(i)).invoke();
                }
            }
            return false;
        });
    }
}
