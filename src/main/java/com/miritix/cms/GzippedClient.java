/*
 * Wraps another Retrofit Client and passes each request to it unchanged. When the response says
 * Content-Encoding gzip, the body is unzipped into memory. It is then returned in a new Response
 * with the same URL, status, reason, headers and MIME type.
 */
package com.miritix.cms;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import app.StringUtils;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Unzips response bodies that come gzip-encoded, since the requests ask for gzip by hand.
 */
public class GzippedClient implements Client {

	private final Client client;

	public GzippedClient(Client client) {
		this.client = client;
	}

	@Override
	public Response execute(Request request) throws IOException {
		Response response = client.execute(request);
		TypedInput body = response.getBody();
		if (body == null || !isGzipped(response)) {
			return response;
		}
		InputStream in = new GZIPInputStream(body.in());
		// The body goes through a string and back to UTF-8 bytes, so only text bodies come through
		// byte for byte.
		byte[] bytes = StringUtils.streamToString(in).getBytes("UTF-8");
		return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
				new TypedByteArray(body.mimeType(), bytes));
	}

	private static boolean isGzipped(Response response) {
		for (Header h : response.getHeaders()) {
			// Names and values are matched without regard to case, so GZIP also counts; a header
			// that lists several encodings does not match.
			if ("Content-Encoding".equalsIgnoreCase(h.getName()) && "gzip".equalsIgnoreCase(h.getValue())) {
				return true;
			}
		}
		return false;
	}
}
