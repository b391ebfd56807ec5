/*
 * Tests of the comments screen, run in the Robolectric-hosted app against the stub server. The
 * helpers fetch an article through Cms, open ArticleComments in a FragmentViewActivity built from
 * the intent the app started, sign in by setting Rap's static token, and post comments straight
 * through the article service. Each test then acts on the screen and checks the comments and
 * request paths the stub recorded, or the bodies shown in the list's rows. Outages are made by
 * setting server.down, which the base class clears before each test, and every wait goes through
 * waitFor, which drives the main looper.
 */
package com.lanviro.loadshedding;

import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Rap;
import com.miritix.ui.articles.ArticleComments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTestBase {

    /** Commenting while signed out: the sign-in opens, the device's user signs in, and the comment is posted. */
    @Test
    public void commentIsPostedAfterSigningIn() throws Exception {
        // A device's installed package is signed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0102")};
        // Rap's token is cleared before each test, so this post starts signed out.
        FragmentViewActivity screen = openComments("a4");
        ((EditText) screen.findViewById(R.id.commentBody)).setText("Power is back in Rivonia");
        screen.findViewById(R.id.postComment).performClick();

        // Both checks are needed: the latest dialog is null until one shows, and only the sign-in
        // dialog holds R.id.login.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        // server.comments maps an article id to the JSON of the comments posted to it, and has no
        // key for an article until its first post.
        waitFor(() -> server.comments.containsKey("a4") && !server.comments.get("a4").isEmpty());
        assertTrue(server.comments.get("a4").get(0).get("body").asText().equals("Power is back in Rivonia"));

        // Pulled down, the list shows the posted comment.
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.list);
        // Waiting for the first load to end keeps the pull from meeting a refresh that is still
        // running.
        waitFor(() -> !pull.isRefreshing());
        // Drags from (50, 10) straight down by 600 pixels, in twelve moves of 50 pixels each (600
        // / 12).
        drag(pull, 50, 10, 0, 600);
        waitFor(() -> shownBodies(pull.getRefreshableView()).contains("Power is back in Rivonia"));
    }

    /** The comments screen of the article, as its page's Comments link opens it. */
    static FragmentViewActivity openComments(String articleId) throws Exception {
        // The article is fetched first, because the comments screen is built from a whole Article
        // and not from an id.
        return openComments(article(articleId));
    }

    static Article article(String articleId) throws Exception {
        // Cms.getArticle answers through a callback; into() keeps the result and turns an error
        // into an AssertionError, and waitFor runs the looper for up to 20 seconds until the
        // result arrives.
        AtomicReference<Article> article = new AtomicReference<>();
        Cms.getArticle(articleId, into(article));
        waitFor(() -> article.get() != null);
        return article.get();
    }

    static FragmentViewActivity openComments(Article article) throws Exception {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context and not from an activity.
        new FragmentViewActivity.Builder().setFragmentClass(ArticleComments.class)
                .setArgs(new ArticleComments.Builder().setArticle(article).bundle()).start(RuntimeEnvironment.getApplication(), android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // Robolectric does not launch a started activity by itself, so the intent is taken from
        // the application's shadow and the activity is driven through create, start, resume and
        // visible.
        FragmentViewActivity screen = Robolectric.buildActivity(FragmentViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume().visible().get();
        // The comment box exists only once the fragment has made its view.
        waitFor(() -> screen.findViewById(R.id.commentBody) != null);
        return screen;
    }

    /**
     * Only rows laid out as children of the list are read, so comments scrolled out of view are
     * missed; rows without a body view are skipped.
     */
    static List<String> shownBodies(ListView list) {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.body);
            if (body != null) {
                bodies.add(body.getText().toString());
            }
        }
        return bodies;
    }

    /** After a post fails while the server is down, the next post is sent once it is back. */
    @Test
    public void postAfterAFailedPostIsSent() throws Exception {
        // The user is signed in beforehand, so the post goes to the server with no sign-in dialog.
        signIn();
        FragmentViewActivity screen = openComments("a1");
        server.down = true;
        ((EditText) screen.findViewById(R.id.commentBody)).setText("Off again in Rivonia");
        screen.findViewById(R.id.postComment).performClick();
        // String.valueOf turns a missing toast into "null", so the check fails, and the wait goes
        // on, until a toast shows.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("posting comment failed"));
        server.down = false;
        // The box still holds the text after the failed post, and the assertion below relies on
        // it.
        screen.findViewById(R.id.postComment).performClick();
        waitFor(() -> server.comments.containsKey("a1") && !server.comments.get("a1").isEmpty());
        assertEquals("Off again in Rivonia", server.comments.get("a1").get(0).get("body").asText());
    }

    static void signIn() throws Exception {
        // The token's expiry is one hour ahead (3,600,000 ms), so it is still valid for the whole
        // test.
        setStatic(Rap.class, "_token", new Rap.RapUser("rap-1", "token", "fb", "app", new Date(System.currentTimeMillis() + 3600000L), "Thandi", null));
    }

    static void post(String articleId, String body) throws Exception {
        Comment comment = new Comment();
        comment.setBody(body);
        AtomicReference<Boolean> posted = new AtomicReference<>();
        // Goes to the service directly, bypassing the screen; only onResult is overridden, so a
        // failed post leaves posted null and waitFor times out after 20 seconds.
        Cms.instance().articleService().articleSvc().PostComment("news", articleId, comment, new SimpleCallback<Void>() {
            public void onResult(Void result) {
                posted.set(true);
            }
        });
        waitFor(() -> posted.get() != null);
    }

    /** After the comments fail to load, pulling down loads them. */
    @Test
    public void pullAfterAFailedLoadShowsTheComments() throws Exception {
        // The article and its comment are fetched and posted while the server is up, so only the
        // comments screen's own load meets the outage.
        Article article = article("g1");
        post("g1", "Back on at eight");
        server.down = true;
        FragmentViewActivity screen = openComments(article);
        ArticleComments comments = (ArticleComments) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The error state marks the failed load, which is the starting point for the pull below.
        waitFor(() -> comments.getFeedbackState() == AsyncFeedbackView.FeedbackState.Error);
        server.down = false;
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.list);
        drag(pull, 50, 10, 0, 600);
        waitFor(() -> shownBodies(pull.getRefreshableView()).contains("Back on at eight"));
    }

    /** A comment on an article that stands for another one is posted under the other one's id, where its comments are read. */
    @Test
    public void commentOnAnArticleStandingForAnotherIsPostedUnderTheOther() throws Exception {
        signIn();
        // A new Article is made from the fetched one's JSON, so the changes below stay off the
        // instance that Cms returned.
        Article article = App.deserialize(App.serialize(article("g1")), Article.class);
        UUID other = UUID.randomUUID();
        // Together with the association type and id set below, this makes the article stand for
        // the article with id other.
        article.setType(3);
        article.setMetaArticleAssociationType(1);
        article.setMetaArticleAssociatedId(other);
        FragmentViewActivity screen = openComments(article);
        ((EditText) screen.findViewById(R.id.commentBody)).setText("Which stage tonight?");
        screen.findViewById(R.id.postComment).performClick();
        // server.requests holds the paths of the requests the stub received, so this proves that
        // the post went under the other article's id.
        waitFor(() -> server.requests.contains("/Articles.svc/news/" + other + "/comments/"));
        // The stub has no such article, so the post ends in its failure toast.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("posting comment failed"));
    }

    /** In the screen replying to a comment, pulling down keeps only that comment, and the spinner stops. */
    @Test
    public void replyScreenPulledKeepsItsComment() throws Exception {
        signIn();
        // Both comments are posted before the screen opens, so its first load already holds them.
        post("a2", "Off since noon");
        post("a2", "Here too");
        FragmentViewActivity screen = openComments("a2");
        PullToRefreshListView all = (PullToRefreshListView) screen.findViewById(R.id.list);
        ListView rows = all.getRefreshableView();
        waitFor(() -> shownBodies(rows).containsAll(Arrays.asList("Off since noon", "Here too")));
        // Only the row whose body reads "Here too" has its reply button tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView body = (TextView) rows.getChildAt(i).findViewById(R.id.body);
            if (body != null && "Here too".equals(body.getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.comment_reply).performClick();
            }
        }
        // The reply screen replaces the fragment in the content frame; the wait ends when that
        // frame's view holds a list other than the first one.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null
                && screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list) != all);
        PullToRefreshListView reply = (PullToRefreshListView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        waitFor(() -> shownBodies(reply.getRefreshableView()).equals(Arrays.asList("Here too")));
        drag(reply, 50, 10, 0, 600);
        waitFor(() -> !reply.isRefreshing());
        // The sleep and one more looper pass let any late answer land, so the check below would
        // catch a list that is refilled afterwards.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(Arrays.asList("Here too"), shownBodies(reply.getRefreshableView()));
    }
}
