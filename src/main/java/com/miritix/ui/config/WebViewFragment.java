/*
 * Shows a WebView and loads the url carried in its Builder arguments when the fragment starts.
 * afterViewCreated enables JavaScript and form saving and installs WebClient and WebChrome.
 * WebClient logs load errors and hands some URLs to native apps. WebChrome logs console output and
 * updates the loading bar and options menu as the page progresses. The WebView's own resume and
 * pause calls follow the fragment's lifecycle.
 */
package com.miritix.ui.config;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.WebViewUrlUtils;

@Layout(name = "webbrowser")
public class WebViewFragment extends Fragment {

	@InjectView(name = "webview")
	protected WebView		webView;
	@InjectView(name = "loading")
	protected ProgressBar	loadingView;
	/**
	 * Last progress value reported to WebChrome, from 0 to 100, exposed through
	 * getLoadingProgress.
	 */
	int						loadingProgress;

	public WebView getWebView() {
		return webView;
	}

	public ProgressBar getLoadingView() {
		return loadingView;
	}

	public int getLoadingProgress() {
		return loadingProgress;
	}

	@Override
	public void afterViewCreated(View view) {
		super.afterViewCreated(view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(true);

		// Both clients come from overridable factory methods, so a subclass can change loading or
		// progress handling by overriding createWebViewClient or createWebChromeClient.
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(createWebChromeClient());

		// Software layering is applied only from Honeycomb to before KitKat, because setLayerType
		// does not exist before Honeycomb.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder args() {
		return (Builder) super.args();
	}

	protected WebChromeClient createWebChromeClient() {
		return new WebChrome();
	}

	protected WebViewClient createWebViewClient() {
		return new WebClient();
	}

	@Override
	public void onResume() {
		// WebView.onResume and onPause exist only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		String url = args().url();
		// Text starting with "<" is treated as inline HTML and loaded as data; anything else,
		// including null, goes to loadUrl.
		if (url != null && url.startsWith("<")) {
			webView.loadData(url, "text/html", null);
		} else {
			this.webView.loadUrl(url);
		}
	}

	@Override
	public void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}

		super.onPause();
	}

	/**
	 * Stores the arguments in the fragment's Bundle; the url key holds either an address or an
	 * HTML string.
	 */
	public static class Builder extends Fragment.Builder<WebViewFragment> {

		private static final String KEY_URL = "url";

		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}

		String url() {
			return this.bundle.getString(KEY_URL);
		}

		public Builder url(String url) {
			this.bundle.putString(KEY_URL, url);
			return this;
		}

	}

	class WebClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			App.log().error(this, "failed to load url: %s error: %s", failingUrl, description);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			App.log().debug(this, "shouldInterceptRequest url: %s", url);
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading a URL that WebViewUrlUtils has handed
			// to a native app; otherwise default handling applies.
			if (WebViewUrlUtils.forwardToNativeApp(url, view.getContext())) {
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	class WebChrome extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			try {
				App.log().info(this, "%s(ln:%s): %s", consoleMessage.messageLevel(), consoleMessage.lineNumber(),
						consoleMessage.message());
			} catch (Exception e) {
				App.log().warn(this, e);
			}

			// Returning true marks the console message as handled after it is logged.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			try {
				loadingProgress = progress;
				if (loadingView != null) {
					loadingView.setProgress(loadingProgress);
					// The bar stays visible until progress reaches 100 and is then removed from
					// the layout.
					loadingView.setVisibility(loadingProgress < 100 ? View.VISIBLE : View.GONE);
				}
				// Rebuilds the options menu on every progress update, so menu items can reflect
				// the current loading state.
				getActivity().supportInvalidateOptionsMenu();
			} catch (Exception e) {
				App.log().warn(this, e);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			
			// Returning false leaves the alert to the WebView's default handling.
			return false;
		}
	}
}
