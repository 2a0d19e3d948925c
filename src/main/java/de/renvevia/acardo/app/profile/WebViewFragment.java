/*
 * Shows one web page full-screen under a toolbar title. Both the page URL and the title arrive
 * through createInstance's argument bundle and are read back in onViewCreated. Each URL, the first
 * one and every later navigation, goes first to WebViewUrlHandler, and the WebView loads it only
 * when the handler does not take it. The inner Client moves a shared loading component through
 * loading, success and error as the page progresses. It keeps pull-to-refresh off except after a
 * failed load, when a swipe reloads the page.
 */
package de.renvevia.acardo.app.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.elvivio.app.ActivityStarter;
import de.elvivio.uicomponents.loading.LoadingComponent;
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent;
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour;
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour;
import de.renvevia.acardo.app.components.FullScreenDialogFragment;
import de.renvevia.acardo.app.components.LocationAwareChromeClient;
import de.renvevia.acardo.app.components.WebViewUrlHandler;
import de.renvevia.android.R;

public class WebViewFragment extends FullScreenDialogFragment {

	private static final String ARG_URL = "url";
	private static final String ARG_TITLE = "title";
	private WebView webView;
	private SwipeRefreshLayout swipe;
	private LoadingComponent mLoading;

	/**
	 * The url and title go into the argument bundle so the framework can recreate the fragment
	 * with the same values; onViewCreated reads them back through ARG_URL and ARG_TITLE.
	 */
	public static WebViewFragment createInstance(String url, String title) {
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putString(ARG_TITLE, title);

		WebViewFragment fragment = new WebViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set title
		((TextView) view.findViewById(R.id.toolbar).findViewById(R.id.title)).setText(getArguments().getString(ARG_TITLE));

		// Prepare WebView
		webView = view.findViewById(R.id.webview);
		initWebViewSettings(webView);
		webView.setWebViewClient(new Client());
		// The location-aware chrome client needs an ActivityStarter; in any other host the WebView
		// keeps its default chrome client.
		if (getActivity() instanceof ActivityStarter) {
			webView.setWebChromeClient(new LocationAwareChromeClient((ActivityStarter) getActivity()));
		}

		// Swipe refresh and error views
		swipe = view.findViewById(R.id.swipe_refresh);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
			}
		});
		// Refresh stays off until Client.onPageFinished sees a failed load, so pulling down works
		// only as a retry after an error.
		swipe.setEnabled(false);
		// Loading is shown by the refresh spinner, an error by the error view, and success by
		// revealing the WebView itself.
		mLoading = new StatefulLoadingComponent();
		((StatefulLoadingComponent) mLoading).setLoadingBehaviour(new RefreshLayoutStateBehaviour(swipe));
		((StatefulLoadingComponent) mLoading).setErrorBehaviour(new ViewStateBehaviour(view.findViewById(R.id.error)));
		((StatefulLoadingComponent) mLoading).setSuccessBehaviour(new ViewStateBehaviour(webView));

		// This must come after the client and loading component are set up, because the page
		// callbacks call mLoading as soon as loading starts.
		loadUrl(getArguments().getString(ARG_URL));
	}

	private void initWebViewSettings(final WebView webView) {

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
	}

	private void loadUrl(String url) {

		// If the handler takes the URL (returns true), the WebView loads nothing.
		if (!WebViewUrlHandler.handleUrl(getContext(), url)) {
			webView.loadUrl(url);
		}
	}

	private class Client extends WebViewClient {

		/**
		 * Reset at each page start and set by onReceivedError, so that onPageFinished can tell a
		 * failed load from a good one.
		 */
		private boolean errorReceived;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from navigating and leaves the link to the handler.
			return WebViewUrlHandler.handleUrl(getContext(), url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			errorReceived = false;
			mLoading.showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// After a failed load the swipe is enabled so the user can retry; after a good load it
			// is switched off again.
			swipe.setEnabled(errorReceived);
			if (!errorReceived) {
				mLoading.showSuccess();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			errorReceived = true;
			mLoading.showError(null);
		}
	}

}
