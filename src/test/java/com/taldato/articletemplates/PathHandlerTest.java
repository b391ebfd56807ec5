/*
 * Checks PathHandler's prefix routing with a Callback that records results and errors in call
 * order, so results.get(n) belongs to the nth request.
 */
package com.taldato.articletemplates;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PathHandlerTest {

    @Test
    public void requestGoesToTheHandlerOfItsLongestPrefixAndUnknownPathsFail() throws Exception {
        final List<Object> results = new ArrayList<>();
        Callback<Object> cb = new Callback<Object>() {
            public void onResult(Object result) {
                results.add(result);
            }

            public void onError(Throwable error) {
                results.add(error);
            }
        };
        // The two prefixes overlap, so a path under both must reach the handler of the longer one.
        PathHandler handler = new PathHandler()
                .addPrefixPath("/app/api/open", ctx -> ctx.onResult("open"))
                .addPrefixPath("/app/api/open/article", ctx -> ctx.onResult("article " + ctx.getArg("articleId")));

        // A full URL with a query and a fragment must still resolve to its path. getRequestPath
        // later shows it without scheme, host, query and fragment. The articleId argument is set
        // on the context directly.
        RequestContext ctx = new RequestContext("http://local.app/app/api/open/article?articleId=a1#top", cb);
        ctx.setArg("articleId", "a1");
        handler.handleRequest(ctx);
        // /app/api/open/keyword matches only the shorter prefix, so it answers open.
        // /app/api/unknown matches neither prefix and must reach onError as a
        // FileNotFoundException.
        handler.handleRequest(new RequestContext("/app/api/open/keyword", cb));
        handler.handleRequest(new RequestContext("/app/api/unknown", cb));

        assertEquals("/app/api/open/article", ctx.getRequestPath());
        assertEquals("article a1", results.get(0));
        assertEquals("open", results.get(1));
        assertTrue(results.get(2) instanceof FileNotFoundException);
    }
}
