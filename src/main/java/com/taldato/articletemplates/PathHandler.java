package com.taldato.articletemplates;

import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends each request to the handler of the longest prefix of its path. A path that no prefix
 * matches gets a FileNotFoundException through the request's callback.
 */
public class PathHandler implements RequestHandler {

    /**
     * Insertion order doesn't decide the match, because the longest prefix wins. Adding a prefix
     * again replaces its handler.
     */
    private final Map<String, RequestHandler> handlers = new LinkedHashMap<String, RequestHandler>();

    public PathHandler addPrefixPath(String prefix, RequestHandler handler) {
        handlers.put(prefix, handler);
        return this;
    }

    @Override
    public void handleRequest(RequestContext ctx) throws Exception {
        String path = ctx.getRequestPath();
        String best = null;
        for (String prefix : handlers.keySet()) {
            // Plain string prefixes: "/api" also matches "/apis", and an empty prefix matches
            // every path.
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            // A path with no handler goes to the callback as an error and is not thrown.
            ctx.onError(new FileNotFoundException("no handler for " + path));
        } else {
            handlers.get(best).handleRequest(ctx);
        }
    }
}
