/*
 * Fetches URLs as strings and posts JSON bodies, either on the calling thread or on a shared
 * thread pool with a callback. The query-string overloads build a query from varargs pairs or a
 * map, then pass the full URL to the single-argument fetchUrl. The asynchronous jsonPost wraps the
 * synchronous one. Also checks redirect codes and maps file extensions to MIME types.
 */
package com.miritix;

import android.net.Uri;

import app.Callback;
import app.StringUtils;

import com.miritix.app.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static String fetchUrl(String urlString) throws MalformedURLException, IOException {
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		InputStream stream = connection.getInputStream();
		return StringUtils.streamToString(stream);
	}

	public static String fetchUrl(String urlString, Object... queryString) throws MalformedURLException, IOException {
		Uri.Builder uri = Uri.parse(urlString).buildUpon();
		if (queryString != null) {
			// Arguments alternate key and value, and an odd count throws before any request is
			// made. Each item is turned to text by concatenation, so null becomes null, and q, 5,
			// lang, en appends ?q=5&lang=en.
			if (queryString.length % 2 != 0) {
				throw new RuntimeException("HttpUtil.fetchUrl(String url, Object... queryString) query string must be key values");
			}

			// walk the arguments as key/value pairs
			for (int i = 0; i < queryString.length - 1; i += 2) {
				uri.appendQueryParameter(queryString[i] + "", queryString[i + 1] + "");
			}
		}

		return fetchUrl(uri.build().toString());
	}

	public static String fetchUrl(String urlString, Map<String, Object> queryString) throws MalformedURLException, IOException {
		Uri.Builder uri = Uri.parse(urlString).buildUpon();
		if (queryString != null) {
			// Parameters are appended in the map's iteration order.
			for (Map.Entry<String, Object> query : queryString.entrySet()) {
				uri.appendQueryParameter(query.getKey(), query.getValue() + "");
			}
		}
		return fetchUrl(uri.build().toString());
	}

	/**
	 * Blocks until the whole response body is read. Any exception is logged and turns into a null
	 * return.
	 */
	public static String jsonPost(String url, String json) {

		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity entity = new StringEntity(json, "UTF-8");
			httpPost.setEntity(entity);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse resp = httpClient.execute(httpPost);
			return EntityUtils.toString(resp.getEntity());
		} catch (Exception ex) {
			App.log().error("HttpUtil.jsonPost", new Exception("failed to fetch " + url, ex));
		}
		return null;
	}

	public static void jsonPost(final String url, final String json, final Callback<String> callback) {
		// The synchronous jsonPost catches its own failures, so a failed request reaches onResult
		// as null, on a pool thread. onError only receives exceptions thrown inside this try
		// block, such as by onResult itself.
		ThreadPoolManager.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {
				try {
					callback.onResult(HttpUtil.jsonPost(url, json));
				} catch (Exception ex) {
					callback.onError(ex);
				}
			}
		});
	}

	public static boolean isRedirect(int responseCode) {
		// True only for 302, 301 and 303.
		return responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
	}

	public static String getMimeFromExt(String ext) {
		// Matches the extension without its dot and ignores case. Anything unlisted, including
		// null, falls back to text/plain.
		String mime = "text/plain";
		if ("css".equalsIgnoreCase(ext)) {
			mime = "text/css";
		} else if ("js".equalsIgnoreCase(ext)) {
			mime = "text/javascript";
		} else if ("jpg".equalsIgnoreCase(ext)) {
			mime = "image/jpg";
		} else if ("png".equalsIgnoreCase(ext)) {
			mime = "image/png";
		} else if ("html".equalsIgnoreCase(ext)) {
			mime = "text/html";
		} else if ("json".equalsIgnoreCase(ext)) {
			mime = "application/json";
		} else if ("xml".equalsIgnoreCase(ext)) {
			mime = "text/xml";
		}
		return mime;
	}
}
