package com.taldato.articletemplates;

import java.util.HashMap;
import java.util.Map;

import app.Callback;

/**
 * One request to the in-WebView web API: its path, its query arguments, and the callback that
 * gets its outcome. An async request also answers a named script callback.
 */
public class RequestContext implements Callback<Object> {

    private static final String LOCAL_HOST = "http://local.app";

    private final String path;
    /**
     * Raw, so a callback of any result type fits. Results are handed on unchecked.
     */
    @SuppressWarnings("rawtypes")
    private final Callback cb;
    private final Map<String, Object> args = new HashMap<String, Object>();
    private boolean async;

    @SuppressWarnings("rawtypes")
    public RequestContext(String path, Callback cb) {
        // Only this host is stripped. Any other full URL keeps its scheme and host in the path.
        if (path.startsWith(LOCAL_HOST)) {
            path = path.substring(LOCAL_HOST.length());
        }
        // Cuts at whichever of ? and # comes first, so "/a?x#y" and "/a#y?x" both give "/a".
        int end = path.length();
        for (char c : new char[]{'?', '#'}) {
            int i = path.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        this.path = path.substring(0, end);
        this.cb = cb;
    }

    /** The path, without the host, query and fragment. */
    public String getRequestPath() {
        return path;
    }

    public Object getArg(String name) {
        // Null for a name that was never set. Args are filled only through setArg.
        return args.get(name);
    }

    public void setArg(String name, String value) {
        args.put(name, value);
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Runs the page's script callback with the result. Only a context that has a page to run it
     * in (ArticleTemplateWebClient.AsyncRequestContext) does anything here.
     */
    protected void executeAsyncCallback(String jsCallbackName, Object result) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object result) {
        cb.onResult(result);
    }

    @Override
    public void onError(Throwable error) {
        cb.onError(error);
    }
}
