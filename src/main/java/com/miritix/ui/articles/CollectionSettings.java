/*
 * Reads and writes the user's display and notification settings in the app preferences, each under
 * a fixed key with a default. The image settings are combined by showImages and pushed to
 * ArticleTemplateManager by init, and the image setters call init so a change applies at once.
 * Several setters also report the new value as an analytics event. wrapCollectionAdapter uses the
 * animation settings to wrap a list adapter in one of the animation adapters.
 */
package com.miritix.ui.articles;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.taldato.articletemplates.ArticleTemplateManager;

public class CollectionSettings {

    /**
     * Animation styles for wrapCollectionAdapter; collectionAnimationType reads SwingBottom when
     * none is stored.
     */
    enum CollectionAnimationType {
        Alpha,
        Scale,
        SwingBottom,
        SwingLeft,
        SwingRight;
    }

    /**
     * Defaults to on when never set; notificationVibrateEnabled has the same default.
     */
    public static boolean notificationSoundsEnabled() {
        return App.prefs().get("notification.sounds.enabled",
                true);
    }

    public static void notificationSoundsEnabled(boolean enabled) {
        App.prefs().set("notification.sounds.enabled",
                enabled);
    }

    public static boolean notificationVibrateEnabled() {
        return App.prefs().get("notification.vibrate.enabled",
                true);
    }

    public static void notificationVibrateEnabled(boolean enabled) {
        App.prefs().set("notification.vibrate.enabled",
                enabled);
    }

    public static String customNotificationSoundUri() {
        return App.prefs().get("notification.sounds.customnotificationsounduri",
                "");
    }

    public static void customNotificationSoundUri(String path) {
        App.prefs().set("notification.sounds.customnotificationsounduri",
                path);
    }

    /**
     * Copies the current image decision into the template manager; it has to run again whenever an
     * input of showImages changes, as the image setters do.
     */
    public static void init() {
        ArticleTemplateManager.setShowImages(showImages());
    }

    /**
     * Defaults to off on low-memory devices and on elsewhere, until the user sets it.
     */
    public static boolean isCollectionAnimationEnabled() {
        return App.prefs().get("ui.collectionSettings.colAnimOn",
                !App.isLowMemDevice());
    }

    /**
     * Never-show wins over everything; otherwise wifi-only allows images only while wifi is
     * connected, and without wifi-only images always show. E.g. wifi-only on and no wifi
     * connection gives false.
     */
    public static boolean showImages() {
        boolean result = false;

        if (!neverShowImages()) {
            if (showImagesOnWifi() && App.isWifiConnected()) {
                result = true;
            } else if (!showImagesOnWifi()) {
                result = true;
            }
        }

        return result;
    }

    public static boolean showImagesOnWifi() {
        return App.prefs().get("ui.collectionSettings.showImagesOnWifi",
                false);
    }

    public static void showImagesOnWifi(boolean showImages) {
        App.prefs().set("ui.collectionSettings.showImagesOnWifi",
                showImages);
        init();
        Analytics.trackEvent("settings", "showImagesOnWifi", "" + showImages);
    }

    public static boolean neverShowImages() {
        return App.prefs().get("ui.collectionSettings.neverShowImages",
                false);
    }

    public static void neverShowImages(boolean neverShow) {
        App.prefs().set("ui.collectionSettings.neverShowImages",
                neverShow);
        init();
        Analytics.trackEvent("settings", "neverShowImages", "" + neverShow);

    }

    public static void setIsCollectionAnimationEnabled(boolean enabled) {
        App.prefs().set("ui.collectionSettings.colAnimOn",
                enabled);
        Analytics.trackEvent("settings", "collectionAnimations", "" + enabled);
    }

    public static CollectionAnimationType collectionAnimationType() {
        return App.prefs().get("ui.collectionSettings.CollectionAnimationType",
                CollectionAnimationType.SwingBottom);
    }


    /**
     * Returns the given adapter unchanged when animations are off; otherwise a wrapping adapter of
     * the chosen style that animates items in after an initial 350 ms delay and is attached to
     * collectionView. The returned adapter is the one to set on the view.
     */
    public static ListAdapter wrapCollectionAdapter(BaseAdapter adapter, AbsListView collectionView) {
        App.log().debug(CollectionSettings.class.getName() + ".wrapCollectionAdapter",
                "enabled: %s", isCollectionAnimationEnabled());

        if (isCollectionAnimationEnabled()) {
            AnimationAdapter animAdapter;

            switch (collectionAnimationType()) {
                case Alpha:
                    animAdapter = new AlphaInAnimationAdapter(adapter);
                    break;
                case Scale:
                    animAdapter = new ScaleInAnimationAdapter(adapter);
                    break;
                case SwingBottom:
                    animAdapter = new SwingBottomInAnimationAdapter(adapter);
                    break;
                case SwingLeft:
                    animAdapter = new SwingLeftInAnimationAdapter(adapter);
                    break;
                case SwingRight:
                    animAdapter = new SwingRightInAnimationAdapter(adapter);
                    break;
                default:
                    return adapter;
            }

            adapter = animAdapter;
            animAdapter.setShouldAnimate(true);
            animAdapter.setInitialDelayMillis(350);
            animAdapter.setAbsListView(collectionView);
        }

        return adapter;
    }

    /**
     * Defaults to on; ArticleViewPager uses its negation as the default for single-article mode.
     */
    public static boolean articleSwipeNavigation() {
        return App.prefs().get("ui.collectionSettings.articleSwipeNavigation", true);
    }

    public static void articleSwipeNavigation(boolean enabled) {
        App.prefs().set("ui.collectionSettings.articleSwipeNavigation", enabled);
        Analytics.trackEvent("settings", "articleSwipeNavigation", "" + enabled);
    }

    /**
     * Stored as the enum constant's name, "Normal" by default, so ArticleFontSize.valueOf can turn
     * it back into a constant.
     */
    public static String articleFontSize() {
        return App.prefs().get("ui.collectionSettings.articleFontSize", ArticleFontSize.Normal.toString());
    }

    public static void articleFontSize(String articleFontSize) {
        App.prefs().set("ui.collectionSettings.articleFontSize", articleFontSize);
    }

    /**
     * Font size choices, each carrying a number: Normal is 100, Smaller is below it at 75 and
     * Larger above it at 125.
     */
    public enum ArticleFontSize {

        Smaller(75),
        Normal(100),
        Larger(125);

        private int value;

        ArticleFontSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
