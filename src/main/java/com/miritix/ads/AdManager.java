/*
 * Builds publisher banner ad views that take the place of a placeholder view once an ad arrives.
 * Each create overload builds a request and passes it to createAdView. createAdView resolves the
 * ad unit id through getAdZone, attaches one Listener as both ad and app-event listener, and
 * starts loading. When the ad loads, the Listener swaps the placeholder for the ad view in the
 * same parent slot. On failure it reports to the optional callback and destroys the ad view, and
 * on a tracking-pixel app event it removes both views. Zone resolution reads the app configuration
 * held by CmsApp.
 */
package com.miritix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.Callback;

import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.HashMap;
import java.util.Map;

public class AdManager {


    public static final String AD_POS_BOTTOM = "Bottom";
    public static final String AD_POS_TOP = "top";
    public static final String AD_POS_BACKGROUND = "Middle";

    /**
     * Turns request error codes into readable text for the failure message; a code not in the map
     * formats as "null".
     */
    public final static Map<Integer, String> errorCodes = new HashMap<Integer, String>();


    static {
        errorCodes.put(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR, "Internal Error");
        errorCodes.put(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid Request");
        errorCodes.put(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR, "Network Error");
        errorCodes.put(PublisherAdRequest.ERROR_CODE_NO_FILL, "No Fill");
    }

    public static View create( View replaceView, String adUrl ) {
        // Uses the banner size and no callback.
        return create( replaceView, adUrl, AdSize.BANNER );
    }

    public static View create( View replaceView, String adUrl, AdSize adType ) {
        return create( replaceView, adUrl, adType, null );
    }

    public static View create( View replaceView, String url, AdSize adType, Callback<Listener> callback ) {
        PublisherAdRequest req = createReq().build();
        return createAdView( replaceView, url, adType, req, callback );
    }

    /**
     * The keywords travel twice, as a request keyword and as "kw" in the network extras bundle;
     * the size is banner and there is no callback.
     */
    public static View create( View replaceView, String url, String keywords ) {


        Bundle b = new Bundle();
        b.putString("kw", keywords);


        AdMobExtras extras = new AdMobExtras(b);
        PublisherAdRequest.Builder requestBuilder = createReq()
                .addKeyword(keywords)
                .addNetworkExtras(extras);


        return createAdView( replaceView, url, AdSize.BANNER, requestBuilder.build(), null );
    }

    private static PublisherAdView createAdView(View replaceView, String url, AdSize adType, PublisherAdRequest req, Callback<Listener> callback ) {
        // The placeholder's context must be an Activity, otherwise the cast throws.
        final Activity act = (Activity) replaceView.getContext();
        PublisherAdView pubView = new PublisherAdView(act);


        pubView.setAdSizes(adType);
        String adZone = getAdZone( url );
        pubView.setAdUnitId(adZone);
        Listener listener = new Listener(replaceView, pubView, url, callback);
        pubView.setAppEventListener(listener);
        pubView.setAdListener(listener);


        // The returned view is not yet in any layout; the Listener inserts it only after a
        // successful load, so the placeholder must still have a parent by then.
        pubView.loadAd(req);
        return pubView;
    }

    public static PublisherAdRequest.Builder createReq() {
        // Registers the emulator as a test device, so every request built here serves test ads on
        // an emulator.
        return new PublisherAdRequest.Builder()
                .addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
    }


    @SuppressLint("NewApi")
    public static class Listener extends AdListener implements AppEventListener {
        private String url;
        private PublisherAdView adView;
        private View view;
        private Callback<Listener> callback;


        /**
         * Keeps the placeholder, the ad view that replaces it, the url only for logging, and an
         * optional callback.
         */
        public Listener( View replaceView, PublisherAdView view, String url, Callback<Listener> callback ) {
            this.view = replaceView;
            this.url = url;
            this.adView = view;
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {
            /** Called when an ad is received. */
            super.onAdLoaded();

            App.log().debug( this, "ad recieved %s: %s", App.res().getResourceName( view.getId() ), url );

            ViewGroup parent = (ViewGroup) view.getParent();
            // Without a parent there is nowhere to insert the ad, so it is dropped and the
            // callback is not called.
            if( parent == null ) {
                App.log().warn( this, "ad failed: replaceView wasnt attached to  view heirarchy: %s %s", App.res().getResourceName( view.getId() ), url );
                return;
            }
            // The index is read before removal, so the ad lands in exactly the placeholder's
            // position; for example, a placeholder at index 2 is removed and the ad is added at
            // index 2.
            int idx = parent.indexOfChild( view );

            // Copying the layout params and id lets layout rules and id lookups that pointed at
            // the placeholder find the ad instead.
            adView.setLayoutParams( view.getLayoutParams() );
            adView.setId( view.getId() );
            adView.setVisibility( View.VISIBLE );

            parent.removeView( view );
            parent.addView( adView, idx );
            // Exceptions thrown by the callback are swallowed so they cannot escape into the ad
            // SDK's listener call.
            if( callback != null ) try {
                callback.onResult( this );
            } catch( Exception e ) {
            }

        }

        @Override
        public void onAdFailedToLoad( int errorCode ) {
            /** Called when an ad request failed. */
            try {
                App.log().debug( this, "ad failed %s: %s [error: %s]", App.res().getResourceName( view.getId() ), url, errorCode );
                super.onAdFailedToLoad( errorCode );
                if( callback != null ) {
                    // For example, a no-fill failure reports "error code: <code> - No Fill".
                    callback.onError( new Exception( String.format( "error code: %s - %s", errorCode, errorCodes.get( errorCode ))));
                }
            } catch( Exception e ) {
                App.log().error( this, e );
            }
            // Runs in its own try, so the ad view is destroyed even when logging or the callback
            // threw above.
            try {
                if( adView != null ) {
                    adView.destroy();
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }

        }


        /**
         * Called when an app event is received from the ad server.
         */
        @Override
        public void onAppEvent( String name, String data ) {
            App.log().debug( this, "onAppEvent( %s, %s )", name, data );



            // A tracking-pixel creative has nothing to display, so both the ad view and the
            // placeholder are hidden and detached, leaving no gap in the layout.
            if( isTrackingPixel( name, data )) {
                App.log().debug( this, "tracking pixel detected" );

                if( adView != null ) {
                    adView.setVisibility( View.GONE );
                    if( adView.getParent() != null ) {
                        ((ViewGroup) adView.getParent()).removeView( adView );
                    }
                }
                if( view != null ) {
                    view.setVisibility( View.GONE );
                    if( view.getParent() != null ) {
                        ((ViewGroup) view.getParent()).removeView( view );
                    }
                }
            }

        }
    }

    public static boolean isTrackingPixel( String name, String data ) {
        // The match is case-insensitive: name "adtype" with data "tracking_pixel". Any null gives
        // false.
        return name != null && "adtype".equalsIgnoreCase( name ) && data != null && "tracking_pixel".equalsIgnoreCase( data );
    }

    public static String rootAdZone() {
        try {
            return CmsApp.config().getAdConfig().getRootAdZone();
        } catch( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    private static String adZoneForZone( String zone ) {
        try {
            return CmsApp.config().getAdConfig().getZoneFor( zone );
        } catch( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAdZone( String url ) {
        if( url == null ) {
            url = rootAdZone();
        } else {
            if( url.startsWith( "/8900" )) {
                // do nothing they gave us a full zone
            } else if( url.startsWith( "zone://" )) {
                url = adZoneForZone( url );
                url = getAdZone( url );
            } else {
                url = rootAdZone() + url;
            }
        }

        return url;
    }

}
