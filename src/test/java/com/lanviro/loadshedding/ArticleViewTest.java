package com.lanviro.loadshedding;

import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.miritix.push.ArticlePushPlugin;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.articles.ArticleTemplateView;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.articles.ArticleViewPager;
import com.miritix.ui.articles.KeywordSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleViewTest extends AppTestBase {

    /**
     * Depth-first and in layout order; v itself is included when it matches.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    static FragmentViewActivity openArticle(String articleId) throws Exception {
        return openArticleScreen(articleId).get();
    }

    /** Opens the news grid's article with the given id, and gives the screen it opens. */
    static ActivityController<FragmentViewActivity> openArticleScreen(String articleId) throws Exception {
        // Sidebar entry 2 is the one that shows the news grid these tests tap in.
        MainActivity activity = SettingsTest.openFromSidebar(2);
        waitFor(() -> NewsTest.gridWith(activity, articleId) != null);
        GridView grid = NewsTest.gridWith(activity, articleId);
        // The item is present by now because of the wait above, so indexOf does not return -1
        // here.
        int position = NewsTest.ids(grid).indexOf(articleId);
        grid.performItemClick(null, position, position);
        // Robolectric only records the started activity; the screen is built from the recorded
        // intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentViewActivity.class, started).create().start().resume().visible();
    }

    /** The screen's article page whose HTML holds the text, once it is loaded. */
    static WebView page(FragmentViewActivity screen, String text) throws Exception {
        // A one-element array lets the lambda hand out the page it found.
        WebView[] web = {null};
        // Only content given through loadDataWithBaseURL counts; a page loaded by URL never
        // matches.
        waitFor(() -> (web[0] = find(screen.getWindow().getDecorView(), WebView.class, new ArrayList<>()).stream()
                .filter(w -> shadowOf(w).getLastLoadDataWithBaseURL() != null
                        && shadowOf(w).getLastLoadDataWithBaseURL().data.contains(text)).findFirst().orElse(null)) != null);
        return web[0];
    }

    static WebView webView(FragmentViewActivity screen) throws Exception {
        waitFor(() -> !find(screen.getWindow().getDecorView(), WebView.class, new ArrayList<>()).isEmpty());
        return find(screen.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
    }

    /** A tapped news article opens in the article pager and shows the article through its template. */
    @Test
    public void tappedArticleOpensInThePagerWithItsPage() throws Exception {
        FragmentViewActivity screen = openArticle("a1");
        waitFor(() -> find(screen.getWindow().getDecorView(), WebView.class, new ArrayList<>()).stream().anyMatch(w -> {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(w).getLastLoadDataWithBaseURL();
            return page != null && page.data.contains("<h1>Stage 2 load shedding tonight</h1>");
        }));
        assertEquals(1, find(screen.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).size());

        // Share sends the article's link.
        SidebarRoutesTest.clickMenuItem(screen, "Share");
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The started intent is a chooser, so the actual share intent sits in its EXTRA_INTENT.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(get("Articles.svc/news/a1").get("articleURL").asText()));
    }

    /** A tapped keyword tag, called by the page through the app's API, opens the listing of the articles with that tag. */
    @Test
    public void tappedKeywordListsItsArticlesAndThePageStays() throws Exception {
        FragmentViewActivity screen = openArticle("a1");
        WebView web = page(screen, "<h1>Stage 2 load shedding tonight</h1>");
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The link's href text is still HTML-escaped here.
        Matcher link = Pattern.compile("href=\"(http://local\\.app/app/api/open/keyword[^\"]*Eskom)\"").matcher(page);
        assertTrue(link.find());
        // The page calls such a link through api() instead of following it.
        assertTrue(page.contains("e.preventDefault(); api(a.href"));
        // Undoes the &amp; escaping, then feeds the link to the client the way the page's api()
        // call would reach it.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, link.group(1).replace("&amp;", "&"));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        FragmentViewActivity listing = Robolectric.buildActivity(FragmentViewActivity.class,
                shadowOf(screen).getNextStartedActivity()).create().start().resume().visible().get();
        assertEquals(KeywordSearchView.class, listing.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        waitFor(() -> NewsTest.gridTitles(listing.getWindow().getDecorView(), new ArrayList<>())
                .contains(Arrays.asList("Stage 2 load shedding tonight", "Winter outlook for the grid")));
        // The page is the same as before and no URL was loaded, so the tap never navigated the
        // article view.
        assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    /** Settling on the last article of a short category asks for its next page, and repeats no article. */
    @Test
    public void settlingOnTheLastArticleAsksForPageTwoAndRepeatsNone() throws Exception {
        FragmentViewActivity screen = openArticle("a3");
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0);
        // a3 is the third item, so the pager is on the category's last article.
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
        // A swipe past the last page settles back on it, and the pager reports it idle; a second
        // swipe settles again before the page has come.
        ArticleViewPager view = (ArticleViewPager) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Counted first, so page-two requests made by earlier setup don't count.
        long asked = pageTwoRequests();
        // Reported twice before any answer has come; only one request may follow.
        view.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        view.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        waitFor(() -> pageTwoRequests() > asked);
        // The sleep and one more looper round let a late answer, or a second request, land before
        // the checks.
        Thread.sleep(500);
        waitFor(() -> true);
        // The pager still holds exactly the three articles; nothing from the answer was added
        // twice.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(asked + 1, pageTwoRequests());
    }

    /** With swipe navigation off, a tapped article shows alone, and settling on it asks for no further page. */
    @Test
    public void singleArticleAsksForNoFurtherPage() throws Exception {
        CollectionSettings.articleSwipeNavigation(false);
        FragmentViewActivity screen = openArticle("a3");
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0);
        waitFor(() -> pager.getAdapter() != null);
        long asked = pageTwoRequests();
        ((ArticleViewPager) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(asked, pageTwoRequests());
    }

    static long pageTwoRequests() {
        // The trailing & requires further query parameters after pageNo=2.
        return server.requests.stream().filter(r -> r.startsWith("/Articles.svc/news/national/?pageNo=2&")).count();
    }

    /** A video plays its item's page without the app's bridge; one with no item shows the error page, and swiped to in the pager, its page. */
    @Test
    public void videoPlaysWithoutTheBridgeAndOneWithNoItemShowsTheError() throws Exception {
        useData("news15.json");
        WebView video = webView(openArticle("n9"));
        // String.valueOf turns a null URL into "null" instead of throwing.
        waitFor(() -> String.valueOf(shadowOf(video).getLastLoadedUrl()).contains("/images/v9-"));
        assertNull(shadowOf(video).getJavascriptInterface("App"));
        WebView none = webView(openArticle("n1"));
        // The error page arrives through loadData, not through a URL.
        waitFor(() -> shadowOf(none).getLastLoadData() != null && "ERROR".equals(shadowOf(none).getLastLoadData().data));
        FragmentViewActivity pager = openArticle("n5");
        page(pager, "National story 5");
        // Swiping back to n1 inside the pager must show its page, not the error shown when n1 is
        // opened alone.
        find(pager.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0).setCurrentItem(0);
        page(pager, "National story 1");
    }

    /** An article opened from a push while the server is down shows the error page; its retry loads the article without the retry bridge. */
    @Test
    public void pushedArticleRetriedAfterAnErrorLoadsWithoutTheRetryBridge() throws Exception {
        // Down before the push, so the first load fails.
        server.down = true;
        Bundle push = new Bundle();
        push.putString(ArticlePushPlugin.KEY_ARTICLE_ID, "a1");
        // Started from the application context, so the recorded intent is read from the
        // application's shadow.
        new ArticlePushPlugin().onNotificationClick(push, RuntimeEnvironment.getApplication());
        FragmentViewActivity screen = Robolectric.buildActivity(FragmentViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView web = webView(screen);
        waitFor(() -> "file:///android_asset/error.html".equals(shadowOf(web).getLastLoadedUrl()));
        server.down = false;
        ((ArticleTemplateView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).retry();
        page(screen, "<h1>Stage 2 load shedding tonight</h1>");
        // The retry bridge must be gone once the retry has loaded the article.
        assertNull(shadowOf(web).getJavascriptInterface("ArticleWebViewClient"));
    }

    /** A tapped gallery opens the gallery, one page for each of its pictures. */
    @Test
    public void tappedGalleryShowsItsPictures() throws Exception {
        FragmentViewActivity screen = openArticle("g1");
        waitFor(() -> {
            List<ViewPager> pagers = find(screen.getWindow().getDecorView(), ViewPager.class, new ArrayList<>());
            // The gallery fixture has two pictures.
            return pagers.size() == 1 && pagers.get(0).getAdapter() != null && pagers.get(0).getAdapter().getCount() == 2;
        });
        // Each shown page holds the server's picture, not the error icon.
        waitFor(() -> {
            List<ImageView> pictures = find(screen.findViewById(R.id.content_frame), ImageView.class, new ArrayList<>());
            // A width of 160 tells the server's picture apart from the error icon.
            return !pictures.isEmpty() && pictures.stream().allMatch(i -> i.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) i.getDrawable()).getBitmap().getWidth() == 160);
        });
    }

    /** Rotated, the gallery hides the action bar in landscape and shows it again in portrait, on the same screen. */
    @Test
    public void rotatedGalleryHidesTheActionBarInLandscape() throws Exception {
        ActivityController<FragmentViewActivity> screen = openArticleScreen("g1");
        // screen.get() is read again on each check because a configuration change can replace the
        // activity.
        waitFor(() -> screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GalleryView);
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        waitFor(() -> !screen.get().getSupportActionBar().isShowing());
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange();
        waitFor(() -> screen.get().getSupportActionBar().isShowing());
    }

    /** An article whose comments are disabled (status 3) still links to its comments from its page. */
    @Test
    public void disabledCommentsArticleLinksToItsComments() throws Exception {
        useData("news15.json");
        // The link text is looked for in n2's page even though its comments are disabled.
        page(openArticle("n2"), "Comments (0)");
    }
}
