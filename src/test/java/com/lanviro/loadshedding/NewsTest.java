/*
 * Robolectric tests of the news section. Each test opens it from the sidebar or builds a screen
 * directly, then waits until grids, rendered article HTML, comment lists or test-server counters
 * match the server's JSON answers. Loading is asynchronous, so every check polls with waitFor and
 * asserts only once the condition holds. The static helpers gridTitles, gridWith and ids read
 * grids from the view tree. gridTitles reads the drawn cells, while gridWith and ids read the
 * adapter's items, so they also see items that are loaded but not drawn.
 */
package com.lanviro.loadshedding;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.miritix.cms.Cms;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.services.CommentParam;
import com.miritix.services.EntityList;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.nav.NavigationController;
import com.taldato.articletemplates.TemplateResult;
import com.taldato.articletemplates.mustache.MustacheTemplateManager;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestBase {


    /** News from the sidebar: the section's categories list their articles from the server. */
    @Test
    public void newsSectionListsTheCategorysArticles() throws Exception {
        // Opens sidebar item 2, which the expectations below treat as the news section with its
        // national and energy categories.
        MainActivity activity = SettingsTest.openFromSidebar(2);
        // One inner list per category, national then energy, so the result can be compared with
        // gridTitles, which also yields one list per grid.
        List<List<String>> expected = new ArrayList<>();
        for (String category : new String[]{"national", "energy"}) {
            expected.add(new ArrayList<>());
            // Each category's expected titles are the first page of 10 in the server's answer, the
            // page a freshly opened grid shows.
            for (JsonNode a : get("Articles.svc/news/" + category + "/?pageNo=1&pageSize=10").get("Entities")) {
                expected.get(expected.size() - 1).add(a.get("title").asText());
            }
        }
        // containsAll compares whole title lists, so each grid must show exactly its category's
        // titles in server order; other grids in the tree are ignored. A new empty list is passed
        // on every poll, so titles from earlier polls don't pile up.
        waitFor(() -> gridTitles(activity.getWindow().getDecorView(), new ArrayList<>()).containsAll(expected));
    }

    /**
     * Depth-first walk that appends one list per PullToRefreshGridView under v, in tree order, and
     * returns out. It does not search inside a grid once found. Only the cells the grid has drawn
     * are read, so items scrolled away or not yet laid out are absent, and a grid with no children
     * gives an empty list.
     */
    static List<List<String>> gridTitles(View v, List<List<String>> out) {
        if (v instanceof PullToRefreshGridView) {
            GridView grid = ((PullToRefreshGridView) v).getRefreshableView();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Every cell is expected to hold a TextView with id title; a cell without one
                // makes this throw.
                titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
            out.add(titles);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                gridTitles(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** An article, fetched and rendered through the news template, shows its title, body and tags. */
    @Test
    public void articleRendersItsTitleBodyAndTags() throws Exception {
        // The reference carries the callback's result back to the test thread, and the test polls
        // until it is filled.
        AtomicReference<Article> article = new AtomicReference<>();
        Cms.getArticle("a1", into(article));
        waitFor(() -> article.get() != null);
        AtomicReference<TemplateResult> html = new AtomicReference<>();
        // Renders the fetched article through the Mustache template; the third argument is null
        // and only the HTML result is awaited.
        new MustacheTemplateManager().getHtmlForArticle(article.get(), into(html), null);
        waitFor(() -> html.get() != null);
        String page = html.get().getValue();
        assertTrue(page.contains("<h1>Stage 2 load shedding tonight</h1>"));
        assertTrue(page.contains("<p>The national supplier moves to stage 2 from midnight.</p>"));
        // The tag link's query is HTML-escaped in the page, so the expected text writes the
        // ampersand as &amp;.
        assertTrue(page.contains("open/keyword?group=Topic&amp;keyword=Eskom\">Eskom</a>"));
    }

    /** A posted comment is listed afterwards; a reported one is counted. */
    @Test
    public void postedCommentIsListedAndCanBeReported() throws Exception {
        Comment comment = new Comment();
        comment.setBody("Our street was off at six");
        comment.setAuthor("Thandi");
        AtomicReference<Boolean> posted = new AtomicReference<>();
        // The comment is posted through the article service's raw client. The callback ignores its
        // Void result and only flags that the post finished.
        Cms.instance().articleService().articleSvc().PostComment("news", "a3", comment, new SimpleCallback<Void>() {
            public void onResult(Void result) {
                posted.set(true);
            }
        });
        waitFor(() -> posted.get() != null);
        AtomicReference<EntityList<Comment>> list = new AtomicReference<>();
        // Reads page 1 of the article's comments after the post has finished. The check below
        // relies on the new comment being entity 0.
        Cms.instance().articleService().getComments("news", "a3", 1, false, into(list));
        waitFor(() -> list.get() != null);
        Comment listed = list.get().getEntities().get(0);
        assertEquals("Our street was off at six", listed.getBody());

        // The report is a CommentParam carrying the report action and the listed comment's server
        // id.
        CommentParam report = new CommentParam();
        report.setAction("report");
        report.setId(listed.getId());
        AtomicReference<Boolean> reported = new AtomicReference<>();
        Cms.instance().articleService().commentsSvc().CommentAction(listed.getId(), report, new SimpleCallback<Boolean>() {
            public void onResult(Boolean result) {
                reported.set(result);
            }
        });
        waitFor(() -> reported.get() != null);
        // The test server counts reports per comment id, so a value of 1 means exactly this one
        // report arrived.
        assertEquals(Integer.valueOf(1), server.reports.get(listed.getId()));
    }

    /** News search from the section's menu: the results screen shows the articles whose text holds the term. */
    @Test
    public void searchFromTheNewsMenuShowsTheMatchingArticles() throws Exception {
        MainActivity activity = SettingsTest.openFromSidebar(2);
        // The options menu is filled after the section loads, so the wait covers both the menu and
        // its item 0, which this test uses as search.
        waitFor(() -> shadowOf(activity).getOptionsMenu() != null && shadowOf(activity).getOptionsMenu().findItem(0) != null);
        // Fires item 0 as if the user chose it, which shows a dialog with a text field.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("grid");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The search starts a new activity instead of changing this one; Robolectric records the
        // intent rather than launching it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The recorded intent is built into a FragmentViewActivity and taken through its lifecycle
        // to visible, so its fragment loads the results.
        FragmentViewActivity results = Robolectric.buildActivity(FragmentViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().start().resume().visible().get();
        // Passes only when one grid shows exactly the single title that holds the term.
        waitFor(() -> gridTitles(results.getWindow().getDecorView(), new ArrayList<>())
                .contains(Arrays.asList("Winter outlook for the grid")));
    }

    /** A vote article shows its options from the server; an option tapped on the page, called through the app's API, is counted. */
    @Test
    public void voteArticleShowsItsOptionsAndCountsAVote() throws Exception {
        // Opens vote article a2 in its own screen and takes its WebView, found through the given
        // heading.
        FragmentViewActivity screen = ArticleViewTest.openArticle("a2");
        WebView web = ArticleViewTest.page(screen, "<h1>How the stages work</h1>");
        // Captures the href of the option labelled No: a URL on the app's local API host with the
        // vote id in the query.
        Matcher option = Pattern.compile("href=\"(http://local\\.app/app/api/addvote\\?voteId=[^\"]*)\">No</a>")
                .matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(option.find());
        // Votes are counted per vote id on the test server. A missing id counts as 0, so the wait
        // below needs exactly one new vote.
        int before = server.votes.getOrDefault("v2", 0);
        // The page's api() call reaches the app on the WebView's own thread.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Runs the interception on another thread, as a WebView does for page requests; the test
        // then expects the vote to reach the server.
        new Thread(() -> client.shouldInterceptRequest(web, option.group(1))).start();
        waitFor(() -> server.votes.getOrDefault("v2", 0) == before + 1);
    }

    /** The settings' terms route opens the page that ships with the app. */
    @Test
    public void termsRouteShowsTheBundledPage() throws Exception {
        // Builds the main activity directly and waits for its stage header as the sign that its
        // first screen has laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        waitFor(() -> activity.findViewById(R.id.stageHeader) != null);
        // Navigates by route name through the activity's NavigationController.
        NavigationController.from(activity).navigateTo("termsAndConditions");
        waitFor(() -> activity.findViewById(R.id.webview) != null);
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // The terms page is loaded from the app's assets through its file URL.
        waitFor(() -> "file:///android_asset/terms.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** The shown grid whose articles include the one with the given id. */
    static GridView gridWith(MainActivity activity, String articleId) {
        for (PullToRefreshGridView g : ArticleViewTest.find(activity.getWindow().getDecorView(), PullToRefreshGridView.class, new ArrayList<>())) {
            GridView grid = g.getRefreshableView();
            // A grid can be shown before its adapter is set, so a null adapter is skipped.
            if (grid.getAdapter() != null && ids(grid).contains(articleId)) {
                return grid;
            }
        }
        return null;
    }

    /**
     * Reads ids from the adapter, so every loaded item counts, not only the drawn cells; each item
     * must be an Article.
     */
    static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((Article) grid.getAdapter().getItem(i)).getArticleId());
        }
        return ids;
    }

    /** Scrolled to its end, pulled to refresh, then scrolled to its end again, National lists each of its 15 articles once. */
    @Test
    public void refreshThenScrollListsEachArticleOnce() throws Exception {
        // news15.json gives National 15 articles, so with pages of 10 two loads are needed to show
        // them all.
        useData("news15.json");
        MainActivity activity = SettingsTest.openFromSidebar(2);
        // n5 is on the first page, so the grid is found as soon as that page arrives.
        waitFor(() -> gridWith(activity, "n5") != null);
        GridView grid = gridWith(activity, "n5");
        // The grid's grandparent is the PullToRefreshGridView that owns it.
        PullToRefreshGridView pull = (PullToRefreshGridView) grid.getParent().getParent();
        // Selecting the last cell scrolls to the end, which should load page 2 and bring the count
        // to 15.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> grid.getAdapter().getCount() == 15);
        // Back to the top, where a downward drag starts a pull to refresh.
        grid.setSelection(0);
        waitFor(() -> grid.getFirstVisiblePosition() == 0);
        // Counts first-page requests made so far; the refresh must add exactly one more.
        long loads = server.requests.stream().filter(r -> r.startsWith("/Articles.svc/news/national/?pageNo=1&")).count();
        drag(pull, 50, 10, 0, 600);
        // One new first-page request shows the drag started a refresh.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("/Articles.svc/news/national/?pageNo=1&")).count() == loads + 1);
        // After the refresh the grid holds the first page again, 10 items.
        waitFor(() -> !pull.isRefreshing() && grid.getAdapter().getCount() == 10);
        // Scrolling to the end again must load page 2 on top of the refreshed first page.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> grid.getAdapter().getCount() > 10);
        // Both the distinct ids and the total are 15, so every article appears and no page was
        // added twice.
        assertEquals(15, new HashSet<>(ids(grid)).size());
        assertEquals(15, ids(grid).size());
    }

    /** A grid cell reused for a vote article shows no badge of the video article it showed before. */
    @Test
    public void reusedCellShowsNoOtherArticlesBadge() throws Exception {
        useData("news15.json");
        MainActivity activity = SettingsTest.openFromSidebar(2);
        // Waits until the grid that holds n1 has drawn at least one cell.
        waitFor(() -> gridWith(activity, "n1") != null && gridWith(activity, "n1").getChildCount() > 0);
        GridView grid = gridWith(activity, "n1");
        // The test treats the first drawn cell as a video article with an overlay badge, and
        // adapter item 2 as a vote article.
        View video = grid.getChildAt(0);
        assertNotNull(((ImageView) video.findViewById(R.id.overlay)).getDrawable());
        // Passing the video cell as convertView makes the adapter reuse it for item 2, as GridView
        // recycling does.
        View vote = grid.getAdapter().getView(2, video, grid);
        // The overlay must be cleared when the cell is reused, not left over from the video.
        assertNull(((ImageView) vote.findViewById(R.id.overlay)).getDrawable());
    }
}
