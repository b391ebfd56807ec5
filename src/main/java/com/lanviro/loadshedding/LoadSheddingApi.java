/*
 * Wraps the remote load-shedding service behind one shared instance, adding caching and a locally
 * stored list of the user's saved zones. The asynchronous lookups build a cache key and ask tryGet
 * first. Only when it reports no cached answer do they send a Request, which can store the reply
 * under that key for a set time. The current stage is kept in _currentStage, filled by getStage or
 * from the cache, and every shedding check reads it through currentStage(). Saved zones sit in a
 * static list loaded lazily from the cache; each add or remove writes the whole list back with no
 * expiry, then refreshes notification schedules and syncs push.
 */
package com.lanviro.loadshedding;

import app.Callback;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.push.PushManager;
import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.CalenderEntry;
import com.miritix.services.LoadSheddingService;
import com.miritix.services.ScheduleEntry;
import com.miritix.services.ScheduleResult;
import com.miritix.services.Stage;
import com.miritix.services.StageResult;
import com.miritix.services.StageWithSupplierOverridesResult;
import com.miritix.services.Supplier;
import com.miritix.services.SupplierStage;
import com.miritix.services.TodayScheduleWithPotentialsResponse;
import com.miritix.services.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import retrofit.client.Response;

public class LoadSheddingApi extends RestService {

    /**
     * Cache lifetimes in milliseconds: 86400000 is 24 hours, 3600000 is one hour, 120000 is two
     * minutes and 300000 is five minutes.
     */
    private static final long SUPPLIER_CACHE_TIME = 86400000L;
    private static final long SCHEDULE_CACHE_TIME = 3600000L;
    private static final long PERSISTENT_SCHEDULE_CACHE_TIME = 3600000L;
    private static final long SUPPLIER_STAGE_CACHE_TIME = 120000L;
    private static final long STAGE_CACHE_TIME = 86400000L;
    private static final long CACHE_TIME = 300000L;

    /**
     * Key under which getStage stores each stage reply and from which currentStage reloads it when
     * the field is still empty.
     */
    private static final String KEY_STAGE = "StageWithSupplierOverridesResult";
    public static final String KEY_SAVEDZONES = "savedzones";

    /**
     * Sent as a string with every paged zone query; the page number is passed through as given.
     */
    private static final int PAGE_SIZE = 20;

    private static LoadSheddingApi api;

    public static String TOPIC_PREFIX = "GridWatch-";


    /**
     * Creates the instance on the first call, and every later call returns that same object, so
     * _currentStage is shared by all callers.
     */
    public static LoadSheddingApi instance() {
        if(api==null) {
            api = new LoadSheddingApi();
        }
        return api;
    }

    protected LoadSheddingApi() {

    }

    /**
     * Asks the CMS instance for the service proxy on each call instead of holding one.
     */
    public static LoadSheddingService loadSheddingSvc() {
        return Cms.instance().svc("LoadShedding.svc", LoadSheddingService.class);
    }

    /**
     * The key covers both the search text and the page, so each page of each query is cached on
     * its own for five minutes.
     */
    public void search(String search, int page, Callback<ArrayList<Zone>> cb) {
        String key = cacheKey("search",search,page);
        if(!tryGet(key,true,cb,App.listof(Zone.class)))
        {
            Request r = new Request(cb,key,CACHE_TIME,getCache());
            loadSheddingSvc().Search(search, ""+page, ""+PAGE_SIZE,r);
        }
    }

    /**
     * Not cached: the Request gets only the callback, so every call goes to the network, as in
     * getZonesForSupplier below.
     */
    public void getZone(String zoneId, Callback<Zone> cb) {
        Request<Zone> req = new Request(cb);
        loadSheddingSvc().GetZone(zoneId,req);
    }


    public void getZonesForSupplier(String supplierId, int page, Callback<ArrayList<Zone>> cb) {
        Request<ArrayList<Zone>> req = new Request(cb);
        loadSheddingSvc().GetZonesForSupplier(supplierId,""+page,""+PAGE_SIZE,req);
    }


    /**
     * Cached for a day, keyed by supplier, page and filter, so a new filter string is a separate
     * entry.
     */
    public void getZonesFilterForSupplier(String supplierId, int page,String filter, Callback<ArrayList<Zone>> cb) {
        String key = cacheKey("getZonesFilterForSupplier",supplierId, page,filter);
        if(!tryGet(key,true,cb,App.listof(Zone.class)))
        {
            Request<ArrayList<Zone>> req = new Request(cb,key,SUPPLIER_CACHE_TIME,getCache());
            loadSheddingSvc().GetZonesForSupplierFiltered(supplierId,filter, ""+page,""+PAGE_SIZE,req);
        }
    }

    public void getSuppliers(Callback<ArrayList<Supplier>> cb) {
        String key = cacheKey("getSuppliers");
        if(!tryGet(key,true,cb,App.listof(Supplier.class)))
        {
            Request<ArrayList<Supplier>> req = new Request(cb,key,SUPPLIER_CACHE_TIME,getCache());
            loadSheddingSvc().GetSuppliers(req);
        }
    }

    /**
     * Last known stage with supplier overrides, read by every shedding check below.
     */
    private StageWithSupplierOverridesResult _currentStage;

    /**
     * The callback is wrapped so a reply is first stored in _currentStage and cached for a day
     * before cb sees it. An error passes straight to cb and leaves the old stage in place. This
     * request is never served from the cache.
     */
    public void getStage(Callback<StageWithSupplierOverridesResult> cb) {
        Callback<StageWithSupplierOverridesResult> wrapper = new Callback<StageWithSupplierOverridesResult>() {
            @Override
            public void onResult(StageWithSupplierOverridesResult stageResult) {
                _currentStage = stageResult;
                getCache().add(KEY_STAGE,stageResult,STAGE_CACHE_TIME);
                cb.onResult(stageResult);
            }

            @Override
            public void onError(Throwable error) {
                cb.onError(error);
            }
        };
        Request<StageWithSupplierOverridesResult> req = new Request(wrapper);
        loadSheddingSvc().GetStageWithSupplierOverrides(req);
    }

    @Override
    public boolean isOnline() {
        return Cms.instance().isOnline();
    }

    /**
     * The cache flag only decides whether tryGet is consulted. Each fetched result is also written
     * under a second "scheduleday.persistent" key, which getScheduleSync reads.
     */
    public void getSchedule(boolean cache,final int zoneId, Callback<ScheduleResult> cb) {
        String key = cacheKey("scheduleday",zoneId);
        if(!tryGet(key,cache,cb,ScheduleResult.class)) {

            Request<ScheduleResult> r = new Request<ScheduleResult>(cb,key,SCHEDULE_CACHE_TIME,getCache()) {
                @Override
                protected void addToCache(ScheduleResult result) {
                    super.addToCache(result);
                    LoadSheddingApi.this.getCache().add(LoadSheddingApi.this.cacheKey("scheduleday.persistent", zoneId), result, PERSISTENT_SCHEDULE_CACHE_TIME);
                }
            };
            loadSheddingSvc().GetScheduleForZone(""+zoneId,r);
        }
    }


    /**
     * Blocking variant. With useCache it returns the persistent entry even if it has expired;
     * otherwise, or on a miss, it calls the service on the calling thread and stores the result
     * for an hour. Exceptions from the call reach the caller.
     */
    public ScheduleResult getScheduleSync(int zoneId,boolean useCache) throws Exception {
        String key = cacheKey("scheduleday.persistent",zoneId);

        ScheduleResult res = null;
        if(useCache) {
            res = (ScheduleResult) getCache().getNoExpire(key,ScheduleResult.class);
            if(res!=null) {
                return res;
            }
        }
        res = loadSheddingSvc().GetScheduleForZone(""+zoneId);
        getCache().add(key,res,PERSISTENT_SCHEDULE_CACHE_TIME);
        return res;
    }

    public void getScheduleForToday(boolean useCache, String location, Callback<TodayScheduleWithPotentialsResponse> cb) {
        String key = todayScheduleCacheKey(location);
        if(!tryGet(key,useCache,cb,TodayScheduleWithPotentialsResponse.class))
        {

            // Sorts the scheduled outages by start date before passing them to super.success, so
            // they arrive there in start order.
            Request<TodayScheduleWithPotentialsResponse> r = new Request<TodayScheduleWithPotentialsResponse>(cb,key,CACHE_TIME,getCache()) {
                @Override
                public void success(TodayScheduleWithPotentialsResponse result, Response response) {
                    //Sort them
                   Collections.sort(result.getScheduledOutages(), new Comparator<CalenderEntry>() {
                       @Override
                       public int compare(CalenderEntry lhs, CalenderEntry rhs) {
                           // An entry whose start time or date cannot be read is logged and
                           // counted as equal, so the sort still completes.
                           try {
                               return lhs.getStartTime().getDate().compareTo(rhs.getStartTime().getDate());
                           }catch (Exception ex) {
                               App.log().error(this,ex);
                           }
                           return 0;
                       }
                   });
                    super.success(result, response);
                }
            };
            loadSheddingSvc().GetTodayScheduleForZoneWithPotentials(location,r);
        }
    }
    /**
     * onStatusChange removes entries built with this same key, so both must derive it the same
     * way.
     */
    private String todayScheduleCacheKey(String location) {
        return cacheKey("schedule-today",location);
    }

    public Iterable<SavedZone> getSavedZones()
    {
        return savedZones();
    }

    /**
     * Static, so it is shared by every instance; null until savedZones() first runs, then the
     * in-memory list that all adds and removes change.
     */
    static ArrayList<SavedZone> savedZones = null;

    /**
     * Reads the cache only while the field is null; if nothing is stored or it fails to load, it
     * starts an empty list, so the result is never null.
     */
    private ArrayList<SavedZone> savedZones() {
        if(savedZones==null)
        {
            if(cache.exists(KEY_SAVEDZONES))
            {
                savedZones = (ArrayList<SavedZone>) cache.get(KEY_SAVEDZONES,App.listof(SavedZone.class));
                // The size is read from the field just assigned, which is null when the cached
                // value does not load.
                App.log().debug(this, "Load Saved Zones: %s", savedZones == null ? 0 : savedZones.size());
            }
            if(savedZones==null) {
                App.log().debug(this,"No Saved Zones");
                savedZones = new ArrayList<>();
            }
        }
        return savedZones;
    }


    /**
     * A zone that has an id replaces the entry with that id at the same position, or is appended
     * if none matches; e.g. [A,B,C] with a new B gives [A,B',C]. A zone without an id gets a
     * random UUID and is appended.
     */
    public void addSavedZone(SavedZone z) {
        ArrayList<SavedZone> savedZones = savedZones();
        if(z.getSavedZoneId()!=null) {
            SavedZone old = null;
            int oldIndex = -1;
            for(SavedZone s : savedZones)
            {
                if(s.getSavedZoneId().equals(z.getSavedZoneId())) {
                    oldIndex = savedZones.indexOf(s);
                    old = s;
                    break;
                }
            }
            if(old!=null) {
               savedZones.remove(oldIndex);
                savedZones.add(oldIndex,z);
            }else
                savedZones.add(z);
        }
        else
        {
            z.setSavedZoneId(UUID.randomUUID());
            savedZones.add(z);
        }

        App.log().debug(this, "Caching SavedZones: %s", savedZones.size());
        // The whole list is written each time, stored as SQL type with no expiry, before schedules
        // are refreshed and push is synced.
        cache.add(KEY_SAVEDZONES,savedZones,Cache.TYPE_SQL,Cache.NO_EXPIRE);
        NotificationManager.updateSchedules(App.instance(),true,true);
        PushManager.sync();
    }

    /**
     * Compares against each entry's saved-zone id, the UUID that addSavedZone assigns, not the
     * zone's own id.
     */
    public boolean isSavedZone(UUID zoneId)
    {
        boolean found = false;
        ArrayList<SavedZone> savedZones = savedZones( );
        if(savedZones !=null)
        {
            for(SavedZone s : savedZones)
            {
                if(s.getSavedZoneId().equals(zoneId)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Both bounds are strict: with start 10:00 and end 12:00, a now of exactly 12:00 gives false.
     */
    public boolean isLoadSheddingTime(Date start, Date end) {
        long now = System.currentTimeMillis();
        return (now>start.getTime() && end.getTime()>now);
    }

    /**
     * If neither the field nor the cache holds a stage, this returns a placeholder with Stage.None
     * and no overrides. It also starts getStage with an empty callback, whose wrapper replaces the
     * field when the reply arrives, so early callers may see None.
     */
    public StageWithSupplierOverridesResult currentStage() {
        if(_currentStage ==null) {
            if(getCache().exists(KEY_STAGE))
            {
                _currentStage = (StageWithSupplierOverridesResult) getCache().get(KEY_STAGE, StageWithSupplierOverridesResult.class);
            }
            if(_currentStage ==null)
            {
                _currentStage = new StageWithSupplierOverridesResult();

                _currentStage.setCurrentStage(Stage.None);
                _currentStage.setSupplierOverrides(new ArrayList<>());
                getStage(new Callback<StageWithSupplierOverridesResult>() {
                    @Override
                    public void onResult(StageWithSupplierOverridesResult stageResult) {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
            }
        }

        return _currentStage;
    }


    /**
     * Returns null when no saved zone has that id.
     */
    public SavedZone getSavedZone(UUID savedZoneId) {
        SavedZone savedZone = null;
        for(SavedZone s : getSavedZones())
        {
            if(s.getSavedZoneId().equals(savedZoneId)) {
                savedZone = s;
                break;
            }
        }
        return savedZone;
    }

    /**
     * Only an entry whose window holds now can shed. First the global stage is matched against the
     * entry's stage flags. Failing that, the active overrides for the entry's supplier are
     * scanned. For example, with global stage Two, an entry flagged only for stage 3 and an active
     * stage 3 override for its supplier, the result is true.
     */
    public boolean isLoadShedding(ScheduleEntry schedule) {
        boolean result = false;

        if (isLoadSheddingTime(schedule.getStartTime().getDate(), schedule.getEndTime().getDate()) && currentStage() != null) {
            boolean isShedding = ((currentStage().getCurrentStage() == Stage.One && schedule.getStage1()) ||
                    (currentStage().getCurrentStage() == Stage.Two && schedule.getStage2()) ||
                    (currentStage().getCurrentStage() == Stage.Three && schedule.getStage3()) ||
                    (currentStage().getCurrentStage() == Stage.Four && schedule.getStage4()));
            if (isShedding) {
                result = true;
            } else if (currentStage().getSupplierOverrides() != null) {
                // otherwise check the supplier overrides
                for (SupplierStage s : currentStage().getSupplierOverrides()) {
                    // The ids are boxed Integers, so they are compared by value.
                    if (schedule.getSupplierId().equals(s.getSupplierId())) {
                        if (isLoadSheddingTime(s.getStartTime().getDate(), s.getEndTime().getDate())) {
                            // An active override to None ends the scan with false, so later
                            // overrides for the same supplier are not looked at.
                            if(s.getStage()==Stage.None.value())
                            {
                                result = false;
                                break;
                            }
                            if ((s.getStage() == Stage.One.value() && schedule.getStage1()) ||
                                    (s.getStage() == Stage.Two.value() && schedule.getStage2()) ||
                                    (s.getStage() == Stage.Three.value() && schedule.getStage3()) ||
                                    (s.getStage() == Stage.Four.value() && schedule.getStage4())) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * True if any override exists for the supplier, whatever its time or stage.
     */
    public boolean isProviderOverrideShedding(int supplierID) {
        if(currentStage().getSupplierOverrides() != null){
            for (SupplierStage s : currentStage().getSupplierOverrides()) {
                if (supplierID == s.getSupplierId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An override counts only if its start equals the entry's start to the millisecond and the
     * entry's window holds now. An override to None ends with false; a stage equal to the entry's
     * gives true.
     */
    public boolean isProviderOverrideSheddingWithTime(int supplierID, CalenderEntry c) {
        boolean isProviderOverride = false;
        if(currentStage().getSupplierOverrides() != null){
            for (SupplierStage s : currentStage().getSupplierOverrides()) {
                if (supplierID == s.getSupplierId() && s.getStartTime().getDate().getTime() == c.getStartTime().getDate().getTime()) {

                    if (isLoadSheddingTime(c.getStartTime().getDate(), c.getEndTime().getDate())) {
                        if(s.getStage()==Stage.None.value())
                        {
                            isProviderOverride = false;
                            break;
                        }
                        if (s.getStage()==c.getStage().value()) {
                            isProviderOverride = true;
                            break;
                        }
                    }
                }
            }
        }
        return isProviderOverride;
    }

    /**
     * The reverse test: true when a matching, currently active override sets a stage different
     * from the entry's, None included.
     */
    public boolean isProviderOverridePreventingShedding(int supplierID, CalenderEntry c) {
        boolean isProviderCancelled = false;
        if(currentStage().getSupplierOverrides() != null){
            for (SupplierStage s : currentStage().getSupplierOverrides()) {
                if (supplierID == s.getSupplierId() && s.getStartTime().getDate().getTime() == c.getStartTime().getDate().getTime()) {

                    if (isLoadSheddingTime(c.getStartTime().getDate(), c.getEndTime().getDate())) {
                        //If the stage returned is the same as the entry's stage then there is actually no override
                        if (s.getStage() != c.getStage().value()) {
                            isProviderCancelled = true;break;
                        }
                    }
                }
            }
        }
        return isProviderCancelled;
    }

    /**
     * Only the global stage is compared here; supplier overrides are ignored, and stage None never
     * sheds.
     */
    public boolean isLoadShedding(CalenderEntry c) {
        if (isLoadSheddingTime(c.getStartTime().getDate(), c.getEndTime().getDate()) && currentStage() != null) {
            if(currentStage().getCurrentStage()!=Stage.None) {
                if ((c.getStage()==currentStage().getCurrentStage())) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Removes the entry with the same saved-zone id. A zone with no id, or no match, leaves the
     * list as it is, but it is still written back and the schedules are still refreshed with the
     * first flag false.
     */
    public void removeSavedZone(SavedZone z)
    {
        ArrayList<SavedZone> savedZones = savedZones();
        if (z.getSavedZoneId() != null) {
            SavedZone old = null;
            for (SavedZone s : savedZones) {
                if (s.getSavedZoneId().equals(z.getSavedZoneId())) {
                    old = s;
                    break;
                }
            }
            if (old != null) {
                savedZones.remove(old);
            }
        }
        App.log().debug(this, "Caching SavedZones-remove: %s", savedZones.size());
        cache.add(KEY_SAVEDZONES,savedZones,Cache.TYPE_SQL,Cache.NO_EXPIRE);
        NotificationManager.updateSchedules(App.instance(),false,true);
        PushManager.sync();
    }



    /**
     * Drops the cached today-schedule for each saved zone, using its zone id as the location, so
     * the next getScheduleForToday for that location goes to the network. Any failure is logged
     * and stops the remaining removals.
     */
    public void onStatusChange() {

        try {
            App.log().debug(this,"onStatusChange");
            for(SavedZone s : getSavedZones())
            {
                App.log().debug(this,"flush " + s.getZone().getZoneId());
                getCache().remove(todayScheduleCacheKey(""+s.getZone().getZoneId()));
            }
        }catch (Exception ex)
        {
            App.log().error(this,ex);
        }
    }

    /**
     * Same cache pattern as getScheduleSync, but the entry lives for two minutes.
     */
    public ArrayList<SupplierStage> getSupplierStageSync(boolean useCache) throws Exception {
        String key = cacheKey("getSupplierStageSync");

        ArrayList<SupplierStage> res = null;
        if(useCache) {
            res = (ArrayList<SupplierStage>) getCache().getNoExpire(key,App.listof(SupplierStage.class));
            if(res!=null) {
                return res;
            }
        }
        res = loadSheddingSvc().SupplierStage();
        getCache().add(key,res,SUPPLIER_STAGE_CACHE_TIME);
        return res;
    }


    /**
     * Reads overrides from the cache even when expired, keeps those whose boxed supplier id equals
     * the given one, and turns any failure into an empty list.
     */
    public ArrayList<SupplierStage> getSupplierStagesByID(int supplierID){

        try {
            ArrayList<SupplierStage> supplierStageOverride = LoadSheddingApi.instance().getSupplierStageSync(true);
            ArrayList<SupplierStage> toReturn = new ArrayList<>();
            for(SupplierStage ss : supplierStageOverride){
                if(ss.getSupplierId().equals(supplierID)){
                    toReturn.add(ss);
                }
            }
            return toReturn;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }
}
