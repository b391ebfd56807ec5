/*
 * Caches and shows full-screen publisher interstitial ads for screens whose context is a UI
 * lifecycle controller. from() gives one instance per context, registered in contextMap and
 * removed by destroy when that context's onDestroy fires. A preloaded ad is an Entry stored under
 * its unit name both in the instance's contextLocalAds and in the static globalAds. That lets a
 * unit preloaded by one screen be shown from another. show displays an entry only once it has
 * loaded without failing and the shared throttle has passed, then drops it everywhere; with no
 * entry it only preloads. prune periodically drops entries that failed long enough ago.
 */
package com.miritix.ads;

import android.content.Context;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAds {
    /**
     * Holds a strong reference to each registered context until its onDestroy runs destroy.
     */
    static Map<Context,InterstitialAds> contextMap = Collections.synchronizedMap( new HashMap<Context, InterstitialAds>() );
    /**
     * Keyed by the unresolved unit name, the same key used in each contextLocalAds.
     */
    static Map<String,Entry> globalAds = Collections.synchronizedMap( new HashMap<String, Entry>() );

    /**
     * 1000 * 60 * 2 = 120000 ms between shows, shared by every context because nextShow is static.
     */
    public static long throttle = 1000 * 60 * 2;
    /**
     * -1 lets the first show happen at once.
     */
    public static long nextShow = -1;

    public class Entry {
        /**
         * Set when preload creates the entry, so prune measures failure age from the request, not
         * from the failure.
         */
        long requestTime = System.currentTimeMillis();
        final PublisherInterstitialAd ad;
        final InterstitialListener listener;

        public PublisherInterstitialAd getAd() {
            return ad;
        }

        public InterstitialListener getListener() {
            return listener;
        }

        public Entry( PublisherInterstitialAd ad, InterstitialListener listener ) {
            this.ad = ad;
            this.listener = listener;
        }
    }

    /**
     * 120000 ms that a failed entry stays cached, blocking a new preload of its unit.
     */
    private static final long FAILED_CACHE_TIME = 1000 * 60 * 2;
    /**
     * prune does its work at most once per 30000 ms.
     */
    private static final long PRUNE_INTERVAL = 1000 * 30;
    private static final String TRANSITIONAL_AD_ZONE_BREADCRUMB = "transitional";


    Map<String,Entry> contextLocalAds = Collections.synchronizedMap( new HashMap<String, Entry>() );

    Context context;


    public static final boolean DEBUG = false;

    public static final String DEBUG_UNIT = "/8900/24.com/Mobile-App/Android/test/transitional";

    static long nextPrune = -1;

    private InterstitialAds( Context c ) {
        this.context = c;
    }


    //=================================================================================================
    //
    //
    //  Static registry methods
    //
    //=================================================================================================

    public static InterstitialAds from( Context context ) {
        // Any other context gets the shared Error instance, whose preload and show only log.
        if( !(context instanceof UiLifecycleController )) {
            App.log().warn( InterstitialAds.class, "failed to load InterstitialAds -  InterstitialAds.from context must be called with a UiLifecycleController controller context ( typically the activity ot getActivty() from a frag  )" );
            new Exception().printStackTrace();
            return Error;
        } else {
            InterstitialAds ads = contextMap.get( context );
            if( ads == null ) {
                // The lifecycle listener is added only on the first call for a context, since
                // later calls find the cached instance.
                ads = new InterstitialAds( context );
                ((UiLifecycleController) context).addLifecycleListener( new SimpleLifecycle() {
                    @Override
                    public void onDestroy( UiLifecycleController container ) {
                        InterstitialAds.destroy( (Context) container );
                        super.onDestroy( container );
                    }
                });
                contextMap.put( context, ads );
            }
            return ads;
        }
    }

    public static void destroy( Context context ) {
        InterstitialAds ads = contextMap.remove( context );
        if( ads != null ) {
            // Drops from the global map every unit this context preloaded, so other screens can no
            // longer show those entries.
            for( String zone : ads.contextLocalAds.keySet() ) {
                globalAds.remove( zone );
            }
            ads.contextLocalAds.clear();
            ads.context = null;
        }
    }

    //=================================================================================================
    //
    //
    //  Instance methods
    //
    //=================================================================================================

    protected void preload( String adUnit ) {
        // Declared outside the try so the catch can tell whether an entry was built.
        Entry entry = null;

        try {

            entry = contextLocalAds.get( adUnit );
            // A unit already cached locally or globally is not requested twice; a global hit is
            // not copied into this screen's local map.
            if( entry != null ) {
                App.log().debug( this, "preload: %s - already exists - local", adUnit );
                return;
            }

            entry = globalAds.get( adUnit );
            if( entry != null ) {
                App.log().debug( this, "preload: %s - already exists - global", adUnit );
                return;
            }

            App.log().debug( this, "preload: %s, context:%s", adUnit, context );

            // setup the ad
            PublisherInterstitialAd interstitial = new PublisherInterstitialAd(context);
            // Only the ad unit id is resolved through getAdZone; the cache keys keep the
            // unresolved name.
            interstitial.setAdUnitId( AdManager.getAdZone(adUnit));

            // create the listener and the entry
            InterstitialListener l = new InterstitialListener( interstitial );
            entry  = new Entry( interstitial, l );

            // save the entry references
            contextLocalAds.put( adUnit, entry );
            // Both maps are filled before loadAd, so a show during loading finds the entry and
            // logs it as still loading instead of starting another preload.
            globalAds.put( adUnit, entry );

            // set the listeners
            interstitial.setAdListener(l);
            interstitial.setAppEventListener(l);

            // make the request to load
            PublisherAdRequest req = new PublisherAdRequest.Builder().build();
            interstitial.loadAd( req );
        } catch( Exception e ) {
            App.log().warn( this, e );
            if( entry != null ) {
                contextLocalAds.remove( adUnit );
            }
        }

    }


    /**
     * Preloads the unit if nothing is cached for it.
     */
    protected void show( String adUnit ) {
        this.show( adUnit, true );
    }

    protected void show( String adUnit, boolean preload ) {
        // Pruning first means an expired failed entry is gone by the lookup, so this call preloads
        // the unit afresh.
        prune();
        // While throttled, nothing happens, not even a preload; a show at time t blocks the next
        // until t + 120000.
        if( System.currentTimeMillis() >= nextShow ) {

            try {
                Entry entry = contextLocalAds.get( adUnit );
                if( entry == null ) {
                    entry = globalAds.get( adUnit );
                }


                if( entry != null ) {
                    // A failed or still-loading entry stays cached; a failed one blocks new
                    // requests until prune drops it 120000 ms after its request.
                    if( ! entry.getListener().failed && entry.getAd().isLoaded()) {
                        entry.getAd().show();
                        App.log().debug( this, "show interstitial: %s", adUnit );
                        // The throttle window starts from the moment of this show.
                        nextShow = System.currentTimeMillis() + throttle;
                        // A shown interstitial cannot be reused, so it is dropped from both maps,
                        // and from the map of the screen that preloaded it, and the next show will
                        // preload again.
                        contextLocalAds.remove( adUnit );
                        globalAds.remove( adUnit );
                        for( InterstitialAds ads : contextMap.values() ) {
                            ads.contextLocalAds.values().remove( entry );
                        }
                    } else {
                        App.log().debug( this, "entry still loading zone:%s failed:%s loaded:%s", adUnit, entry.getListener().failed, entry.getAd().isLoaded() );
                    }
                } else if( preload ) {
                    preload( adUnit );
                }
            } catch( Exception e ) {
                App.log().warn( this, e );
            }
        }
    }

    public void show( Article article ) {
        // Articles without a non-empty ad zone show nothing.
        if( article == null || article.getAdSettings() == null || ! StringUtils.isNotEmpty( article.getAdSettings().getDfpZone() ) ) {
            return;
        }

        String zone = article.getAdSettings().getDfpZone();
        // Keeps the first path segment and appends the transitional breadcrumb, so "news/politics"
        // and "news" both become "news/transitional".
        if( zone.contains( "/" )) {
            zone = zone.split( "/" )[0];
        }
        zone = zone + "/" + TRANSITIONAL_AD_ZONE_BREADCRUMB;

        show( zone );
    }

  //=================================================================================================
  //
  //
  //  Static method to manage maintenance of local cache
  //
  //=================================================================================================

    final static AtomicBoolean isPruning = new AtomicBoolean( false );
    /**
     * Synchronized, with the isPruning flag checked first as a further guard. Entries are kept
     * unless they lack a listener, or have failed and were requested more than FAILED_CACHE_TIME
     * ago. So a loaded but unshown entry is never pruned here.
     */
    public static synchronized void prune() {
        if( isPruning.get() ) return;
        long now = System.currentTimeMillis();
        if( now > nextPrune ) {
            isPruning.set( true );
            nextPrune = now + PRUNE_INTERVAL;
            // Keys are collected first and removed after the loop, so the map is not changed while
            // it is iterated.
            List<String> removeKeys = new ArrayList<String>();
            Iterator it;
            for( Map.Entry<String,Entry> e : globalAds.entrySet() ) {
                if( e.getValue().listener == null ) {
                    removeKeys.add( e.getKey() );
                } else if( e.getValue().listener.failed && e.getValue().requestTime < now - FAILED_CACHE_TIME ) {
                    removeKeys.add( e.getKey() );
                }
            }

            for( String k : removeKeys ) {
                globalAds.remove( k );
            }

            // Reused as a scratch list for each context's local map, cleared for each.
            removeKeys.clear();

            // Applies the same rule to every registered context's local map.
            for( Map.Entry<Context, InterstitialAds> entry : contextMap.entrySet() ) {
                removeKeys.clear();
                it = entry.getValue().contextLocalAds.entrySet().iterator();
                while( it.hasNext() ) {
                    Map.Entry<String,Entry> e = (Map.Entry<String, Entry>) it.next();

                    if( e.getValue().listener == null ) {
                        removeKeys.add( e.getKey() );
                    } else if( e.getValue().listener.failed && e.getValue().requestTime < now - FAILED_CACHE_TIME ) {
                        removeKeys.add( e.getKey() );
                    }
                }

                for( String k : removeKeys ) {
                    entry.getValue().contextLocalAds.remove( k );
                }
            }
            isPruning.set( false );
        }
    }

    //=================================================================================================
    //
    //
    //  Error instance
    //
    //=================================================================================================

    public static final InterstitialAds Error = new InterstitialAds( null ) {

        // Overrides for the Error instance, built with a null context. preload, both show
        // overloads and the inherited show(Article), which calls show(String), all end in a
        // warning log and never touch the ad SDK.
        @Override
        protected void preload( String adUnit ) {
            App.log().warn( InterstitialAds.class, "preload ignored because of invalid context: %s", adUnit );
        }


        @Override
        protected void show( String adUnit ) {
            show( adUnit, false );
        }

        @Override
        protected void show( String adUnit, boolean preload ) {
            App.log().warn( InterstitialAds.class, "show ignored because of invalid context: %s", adUnit );
        }

    };



    /**
     * Tracks whether its interstitial failed; show reads the flag before displaying, and prune
     * reads it before evicting.
     */
    public static class InterstitialListener extends AdListener implements AppEventListener {
        PublisherInterstitialAd interstitialAd;

        boolean failed = false;

        public InterstitialListener( PublisherInterstitialAd interstitialAd ) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public void onAppEvent( String name, String data ) {
            // A tracking-pixel event marks the ad failed so it is never shown. Because the flag is
            // assigned, not only set, any other app event sets it back to false.
            failed = AdManager.isTrackingPixel( name, data );
        }


        @Override
        public void onAdFailedToLoad( int errorCode ) {
            super.onAdFailedToLoad( errorCode );
            App.log().debug( InterstitialAds.class, "ad failed to load: %s %s", AdManager.errorCodes.get( errorCode ), errorCode );
            // Marks the entry failed; prune evicts it once it is older than FAILED_CACHE_TIME,
            // after which show can preload the unit again.
            failed = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

}
