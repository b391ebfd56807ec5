/*
 * Holds the CMS app's configuration: site settings, sections with their categories, and push, ad,
 * route and analytics settings, mostly filled through setters before init runs. init indexes
 * sections and categories by id, adding each category id once, then merges categories saved in
 * SqlCache under CACHE_KEY_CATEGORIES, fills empty ad zones and registers the push settings with
 * PushManager. addCategory appends a category at runtime and writes the whole list back to that
 * cache, so a later init picks it up. section and category read sectionMap and categoryMap, which
 * init and addCategory fill, so lookups made before init find nothing.
 */
package com.miritix.ui.cms;

import app.StringUtils;

import com.miritix.ads.AdConfig;
import com.miritix.app.App;
import com.miritix.app.config.AppConfigBase;
import com.miritix.cache.CacheEntry;
import com.miritix.cache.SqlCache;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.push.PushConfig;
import com.miritix.push.PushConfigSettingList;
import com.miritix.push.PushManager;
import com.miritix.ui.R;
import com.miritix.ui.config.AnalyticsConfig;
import com.miritix.ui.config.Routes;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CmsAppConfig extends AppConfigBase {

    /**
     * Key under which addCategory stores the serialized categories list and from which init reads
     * it back.
     */
    public static final String CACHE_KEY_CATEGORIES = "categories";

    /**
     * Preference keys read by loadArticleImages and loadLargeImagesInCategory; both default to
     * true when the preference is unset.
     */
    private static final String PREF_ARTICLE_IMG = "article.img";

    private static final String PREF_CAT_LARGE_IMG = "cat.largeimage";

    private String siteName;
    private String baseUrl;
    private String version;
    private String commentLoginMessage;

    /**
     * Categories in the order they were added: configured ones in section order, then cached ones,
     * then any from addCategory.
     */
    private ArrayList<CmsCategory> categories = new ArrayList<>();

    private boolean useNewArticleTemplate = true;
    private PushConfig pushConfig;
    AdConfig adConfig;

    PushConfigSettingList pushSettings;
    List<CmsSection> sections = new ArrayList<>();
    private Routes routes;
    private AnalyticsConfig analytics;

    /**
     * Lookup indexes: sections by section id, categories by category id.
     */
    Map<String, CmsSection> sectionMap = new HashMap<>();
    Map<String, CmsCategory> categoryMap = new HashMap<>();

    @Override
    public void init() {
        super.init();
        // init sections
        for (CmsSection s : sections) {

            // A repeated section id replaces the earlier entry here, but the categories of both
            // sections are still processed below.
            sectionMap.put(s.getId(), s);

            for (CmsCategory c : s.getCategories()) {

                // The back-link is set even on a category whose id turns out to be a duplicate and
                // is skipped.
                c.setSection(s);
                if (c.getId() == null) {
                    // Derives an id from the url, e.g. url "news/local" becomes id "news|local".
                    c.setId(c.getUrl().replaceAll("/", "|"));
                }
                // The first category with a given id wins; later duplicates stay attached to their
                // section but are kept out of categories and categoryMap.
                if (categoryMap.get(c.getId()) == null) {
                    categoryMap.put(c.getId(), c);

                    categories.add(c);
                }
            }
        }
        // merge with user categories
        try {
            // Any failure while reading or deserializing the cache is swallowed below, so init
            // carries on with the configured categories only.
            CacheEntry cachedCatEntry = SqlCache.get(CACHE_KEY_CATEGORIES);
            if (cachedCatEntry != null) {
                ArrayList<CmsCategory> cachedCats = App
                        .deserialize(cachedCatEntry.data,
                                new TypeReference<ArrayList<CmsCategory>>() {
                                });

                if (cachedCats != null) {
                    for (CmsCategory c : cachedCats) {
                        // Cached categories whose id is already known are skipped, so configured
                        // categories take precedence; this also drops the configured copies that
                        // addCategory saved along with the user ones.
                        if (categoryMap.get(c.getId()) == null) {
                            if (StringUtils.isNotEmpty(c.getSectionId())) {
                                // An unknown section id leaves the category with a null section.
                                CmsSection s = sectionMap.get(c.getSectionId());
                                c.setSection(s);
                            }
                            categoryMap.put(c.getId(), c);
                            categories.add(c);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignored user category fail
        }

        for (CmsCategory c : categories) {
            // Re-putting each entry matters when categories was preset through setCategories; a
            // later entry with the same id then replaces the mapped one.
            categoryMap.put(c.getId(), c);
            if (StringUtils.isEmpty(c.getAdZone())) {
                // Ad zone falls back to the url, e.g. a category with url "sports" and no ad zone
                // gets ad zone "sports".
                c.setAdZone(c.getUrl());
            }
        }

        if (pushSettings == null) {
            // An empty settings list stands in so the registration below still receives an object.
            pushSettings = new PushConfigSettingList();
            App.log().warn(this, "push settings were null");
        }
        try {
            // A registration failure is logged and does not abort init.
            PushManager.subscriptionPlugins().add(pushSettings);
        } catch (Exception e) {
            App.log().error(this, e);
        }

    }

    /**
     * Appends without a duplicate check, derives a missing id from the url as init does, and
     * persists the entire list with Integer.MAX_VALUE as the lifetime argument; if saving fails
     * the in-memory add still stands.
     */
    public void addCategory(CmsCategory cat) {
        categories.add(cat);
        if (cat.getId() == null) {
            cat.setId(cat.getUrl().replaceAll("/", "|"));
        }
        categoryMap.put(cat.getId(), cat);

        try {
            SqlCache.put(CACHE_KEY_CATEGORIES, App.serialize(categories), Integer.MAX_VALUE);
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    public PushConfigSettingList getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(PushConfigSettingList pushSettings) {
        this.pushSettings = pushSettings;
    }

    /**
     * Service credentials supplied by each concrete subclass.
     */
    public abstract String servicePassword();

    public abstract String serviceUsername();

    public CmsSection section(String section) {
        return sectionMap.get(section);
    }

    public String svcUrl() {
        return App.string(R.string.wsmobileUrl);
    }

    /**
     * Tries the exact key first, then scans for a case-insensitive match on id, then on url,
     * taking the first hit in HashMap iteration order; e.g. "News" finds a category with id "news"
     * through the scan. Returns null when nothing matches.
     */
    public CmsCategory category(String catId) {
        CmsCategory c = categoryMap.get(catId);
        if (c == null) {
            // not found by key, try matching id or url ignoring case
            for (CmsCategory cat : categoryMap.values()) {
                if (cat != null) {
                    if (cat.getId() != null && cat.getId().equalsIgnoreCase(catId)) {
                        c = cat;
                        break;
                    } else if (cat.getUrl() != null && cat.getUrl().equalsIgnoreCase(catId)) {
                        c = cat;
                        break;
                    }
                }
            }
        }
        return c;
    }

    /**
     * Returns one entry per requested id in the same order; ids that match nothing produce null
     * entries.
     */
    public ArrayList<CmsCategory> categories(ArrayList<String> categoryIds) {
        ArrayList<CmsCategory> cats = new ArrayList<>();
        for (String id : categoryIds) {
            cats.add(category(id));
        }

        return cats;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<CmsSection> getSections() {
        return sections;
    }

    public void setSections(List<CmsSection> sections) {
        this.sections = sections;
    }

    public String getCommentLoginMessage() {
        return commentLoginMessage;
    }

    public void setCommentLoginMessage(String commentLoginMessage) {
        this.commentLoginMessage = commentLoginMessage;
    }

    public boolean loadLargeImagesInCategory() {
        return App.prefs().get(PREF_CAT_LARGE_IMG, true);
    }

    /**
     * Hard-wired to true here; subclasses can override it.
     */
    public boolean isPhone() {
        return true;
    }

    public boolean loadArticleImages() {
        return App.prefs().get(PREF_ARTICLE_IMG, true);
    }

    public ArrayList<CmsCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CmsCategory> categories) {
        this.categories = categories;
    }

    public boolean getUseNewArticleTemplate() {
        return useNewArticleTemplate;
    }

    public void setUseNewArticleTemplate(boolean useNewArticleTemplate) {
        this.useNewArticleTemplate = useNewArticleTemplate;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public AnalyticsConfig getAnalytics() {
        return analytics;
    }

    public void setAnalytics(AnalyticsConfig analytics) {
        this.analytics = analytics;
    }

    public Routes getRoutes() {
        return routes;
    }

    public void setRoutes(Routes routes) {
        this.routes = routes;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }
}
