/*
 * Loads images for Picasso over HttpURLConnection. It follows up to three redirects by hand,
 * carrying a cookie forward on each, and turns HTTP error statuses into a null result.
 */
package com.miritix.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.miritix.HttpUtil;
import com.miritix.app.App;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageDownloader extends UrlConnectionDownloader {
	private static final int MAX_REDIRECTS = 3;
	private Context context;

	public ImageDownloader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected HttpURLConnection openConnection(Uri path) throws IOException {
		// Turns on automatic redirects globally and for this connection. HttpURLConnection still
		// will not follow a redirect between http and https, which is why load keeps its own loop.
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection conn = super.openConnection(path);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	@Override
	public Downloader.Response load(Uri uri, boolean localCacheOnly) throws IOException {
		App.log().debug(this, "loading image: %s", uri);
		
		HttpURLConnection connection;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		}
		connection = openConnection(uri);
		connection.setUseCaches(true);

		if (localCacheOnly) {
			// In cache-only mode the request asks to be served from the cache alone, with no age
			// limit.
			connection.setRequestProperty("Cache-Control", "only-if-cached;max-age=" + Integer.MAX_VALUE);
		}

		// follow redirects by hand, passing cookies on to the next request
		int responseCode = connection.getResponseCode();
		int redirectCount = 0;
		while (HttpUtil.isRedirect(responseCode) && redirectCount < MAX_REDIRECTS) {
			final String location = connection.getHeaderField("Location");
			App.log().debug(this, "following redirect: %s", location);
			// Only one Set-Cookie value is read, and it is sent as the Cookie header of the next
			// request.
			final String cookies = connection.getHeaderField("Set-Cookie");
			connection = openConnection(Uri.parse(location));
			connection.setRequestProperty("Cookie", cookies);
			connection.setUseCaches(true);

			if (localCacheOnly) {
				connection.setRequestProperty("Cache-Control", "only-if-cached;max-age=" + Integer.MAX_VALUE);
			}
			responseCode = connection.getResponseCode();
			redirectCount++;
			// Throws when the third redirect followed answers with yet another redirect.
			if (redirectCount >= MAX_REDIRECTS && HttpUtil.isRedirect(responseCode)) {
				throw new IOException(responseCode + " too many redirects");
			}
		}

		// Any status from 400 up disconnects and returns null instead of a response.
		if (responseCode >= 400) {
			connection.disconnect();
			return null;
		}

		boolean fromCache = false;

		return new Downloader.Response(connection.getInputStream(), fromCache);
	}
}
