/*
 * Contract for serving one request context; any exception may propagate.
 */
package com.taldato.articletemplates;

public interface RequestHandler {

    public void handleRequest(RequestContext ctx) throws Exception;

}
