/*
 * Checks rules in the app's support code, each test on its own, mostly through static or singleton
 * entry points. The tests store rows and read them back, drive an activity's lifecycle, parse
 * service dates and read zipped logs. Others compare a cached answer with the server's, feed
 * scroll events to the endless-scroll listener, switch the torch, and check the shape of schedule
 * and zone data. Network calls are awaited with the base class's waitFor, and no test relies on
 * another's state.
 */
package com.lanviro.loadshedding;

import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanviro.loadshedding.collectionview.v1.RecyclerCellAdapter;
import com.lanviro.loadshedding.collectionview.v1.SimpleCell;
import com.miritix.app.App;
import com.miritix.cache.CacheEntry;
import com.miritix.cache.SqlCache;
import com.miritix.logging.FileErrorLogger;
import com.miritix.serviceextensions.UtcDateExtension;
import com.miritix.services.DateUTC;
import com.miritix.services.ScheduleEntry;
import com.miritix.services.ScheduleResult;
import com.miritix.services.TodayScheduleWithPotentialsResponse;
import com.miritix.services.Zone;
import com.miritix.ui.nav.RouteState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    @Test
    public void sqlCacheKeepsRowsUntilTheyExpireAndCleaningDropsOnlyExpiredOnes() throws Exception {
        // Lifetimes are in milliseconds: 60000 stays fresh, 1 has expired after the 5 ms sleep,
        // and -1 never expires.
        SqlCache.put("fresh", "a", 60000);
        SqlCache.put("stale", "b", 1);
        SqlCache.put("forever", "c", -1);
        Thread.sleep(5);
        assertEquals("a", SqlCache.get("fresh").data);
        // Cleaning must drop only expired rows. getNoExpire reads past expiry, so a null here
        // means the row itself is gone.
        com.miritix.cache.Cache.cleanSqlCache();
        assertNull(SqlCache.getNoExpire("stale"));
        assertEquals("c", SqlCache.getNoExpire("forever").data);
        // A second put under the same key replaces the row's data.
        SqlCache.put("fresh", "a2", 60000);
        CacheEntry updated = SqlCache.get("fresh");
        assertEquals("a2", updated.data);
    }

    @Test
    public void appResumesItsListenersWhenAnActivityStartsAfterTheLastStopped() {
        // A one-element array, so that the anonymous listener can change the count.
        int[] resumed = {0};
        App.instance().addLifecycleListener(new SimpleLifecycle() {
            @Override
            public void onResume(UiLifecycleController container) {
                resumed[0]++;
            }
        });
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start is not counted. onResume fires only when an activity starts after the
        // last one stopped, so after stop and restart the count is 1.
        home.pause().stop().restart().resume();
        assertEquals(1, resumed[0]);
    }

    @Test
    public void serviceDatesReadTheirSevenFractionDigitsAsMilliseconds() {
        // Seven fraction digits .1234567 become 123 ms, and 12:20 at +02:00 is the same instant as
        // 10:20 UTC.
        long expected = Instant.parse("2014-03-05T10:20:30.123Z").toEpochMilli();
        assertEquals(expected, DateUTC.parse("2014-03-05T10:20:30.1234567Z").getTime());
        assertEquals(expected, UtcDateExtension.parse("2014-03-05T12:20:30.1234567+02:00").getTime());
    }

    @Test
    public void routeStateIsSavedAndLoadedByRoute() {
        RouteState.put("news", "state-1");
        // The second put for a route overwrites the first; a route never saved reads as null.
        RouteState.put("news", "state-2");
        assertEquals("state-2", RouteState.get("news").data);
        assertNull(RouteState.get("home"));
    }

    @Test
    public void zippedLogsHoldTheLoggedErrors() throws Exception {
        // A format-style message; the logged line names the calling class and the level.
        FileErrorLogger.logger.error(this, "schedule failed for %s", "zone 7");
        File zip = FileErrorLogger.logger.zipLogs();
        try (ZipFile z = new ZipFile(zip)) {
            // The logged errors are read from the errors.log entry inside the zip.
            String log = StringUtils.streamToString(z.getInputStream(z.getEntry("errors.log")));
            assertTrue(log, log.contains("ERROR RulesTest: schedule failed for zone 7"));
        }
    }

    @Test
    public void twoSavedZonesOfOneZoneShareItsReminders() throws Exception {
        // The same zone 9 is saved twice, once as Home and once as Work.
        SavedZone home = saveZone(9, true);
        home.setSavedZoneName("Home");
        SavedZone work = saveZone(9, true);
        work.setSavedZoneName("Work");
        // Each recalculated reminder must carry both names, joined by a comma and a space in the
        // order they were saved.
        List<NotificationManager.Notification> all = NotificationManager.recalculateNotifications(false).notifications;
        assertFalse(all.isEmpty());
        for (NotificationManager.Notification n : all) {
            assertEquals("Home, Work", n.getName());
        }
    }

    @Test
    public void todaysScheduleFromTheCacheEqualsTheServersAnswer() throws Exception {
        AtomicReference<TodayScheduleWithPotentialsResponse> first = new AtomicReference<>();
        AtomicReference<TodayScheduleWithPotentialsResponse> cached = new AtomicReference<>();
        // The first call gets the answer from the server and stores it in the cache.
        LoadSheddingApi.instance().getScheduleForToday(true, "1", into(first));
        waitFor(() -> first.get() != null);
        // With the memory cache cleared, the second answer must still serialize exactly like the
        // first.
        com.miritix.cache.Cache.clearMemCache();
        LoadSheddingApi.instance().getScheduleForToday(true, "1", into(cached));
        waitFor(() -> cached.get() != null);
        assertEquals(App.serialize(first.get()), App.serialize(cached.get()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void endlessScrollAsksForEachNextPageOnceAndStartsAgainForANewList() {
        final RecyclerCellAdapter adapter = new RecyclerCellAdapter();
        // The manager is stubbed so the first visible item is always 4 from the end, which makes
        // every scroll look close to the bottom.
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }

            @Override
            public int findFirstVisibleItemPosition() {
                return adapter.getItemCount() - 4;
            }
        };
        final List<Integer> pages = new ArrayList<>();
        // Records each page number the listener asks for.
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        // A short list, such as the suggested locations, whose next page is never answered.
        adapter.getDataSource().update(cells(2));
        // With two cells, the first scroll asks for page 2; no page ever arrives, so the second
        // scroll asks for nothing.
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        // A new search replaces the list without shrinking it.
        adapter.getDataSource().update(cells(20));
        // This scroll asks for page 2 again, the second 2 in the expected list.
        listener.onScrolled(list, 0, 10);
        // Its second page is appended, as the screens append a page.
        for (SimpleCell cell : cells(20)) {
            adapter.getDataSource().add(adapter.getDataSource().size(), cell);
            // Each append notifies the adapter, so the listener sees the count grow to 40 items.
            adapter.notifyItemInserted(adapter.getDataSource().size() - 1);
        }
        listener.onScrolled(list, 0, 10);
        // 2 for the short list, 2 again for the new list, and 3 after the appended page.
        assertEquals(java.util.Arrays.asList(2, 2, 3), pages);
    }

    static List<SimpleCell> cells(int count) {
        List<SimpleCell> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Any SimpleCell serves here; these cells only fill the list.
            cells.add(new SuburbSearchFragment.YellowTextCell("zone " + i));
        }
        return cells;
    }

    @Test
    public void flashLightTogglesTheTorchAndFollowsTheSetting() {
        // The device is declared to have a flash, so support depends only on the app's setting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FlashLight torch = new FlashLight(activity);
        assertTrue(torch.isSupported());
        torch.toggle();
        assertTrue(torch.isFlashOn());
        torch.toggle();
        assertFalse(torch.isFlashOn());

        // With the flash option off, a new FlashLight reports no support even though the device
        // has a flash.
        SettingsFrag.setFlashOptionEnabled(false);
        assertFalse(new FlashLight(activity).isSupported());
    }

    @Test
    public void scheduleStagesNestAndPagingAndTheEmptyFilterWork() throws Exception {
        AtomicReference<ScheduleResult> schedule = new AtomicReference<>();
        LoadSheddingApi.instance().getSchedule(false, 4, into(schedule));
        waitFor(() -> schedule.get() != null);
        for (ScheduleEntry e : schedule.get().getSchedule().get(0).getEntries()) {
            // Stages nest: a slot shed at one stage is also shed at every higher stage, up to 4.
            assertTrue(!e.getStage1() || e.getStage2());
            assertTrue(!e.getStage2() || e.getStage3());
            assertTrue(!e.getStage3() || e.getStage4());
        }

        List<Zone> zones = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            AtomicReference<ArrayList<Zone>> found = new AtomicReference<>();
            // Pages 1 and 2 with an empty filter together hold all 6 zones of supplier 1.
            LoadSheddingApi.instance().getZonesFilterForSupplier("1", page, "", into(found));
            waitFor(() -> found.get() != null);
            zones.addAll(found.get());
        }
        assertEquals(6, zones.size());

        AtomicReference<ArrayList<Zone>> search = new AtomicReference<>();
        LoadSheddingApi.instance().search("CAPE TOWN", 1, into(search));
        waitFor(() -> search.get() != null);
        // The search returns 4 zones, and the first result carries its suburbs.
        assertEquals(4, search.get().size());
        assertNotNull(search.get().get(0).getSuburbs());
    }
}
