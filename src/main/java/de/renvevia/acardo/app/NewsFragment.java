/*
 * Shows a web page in a WebView, sending headers from ApiCalls with each load, and reloads it when
 * the fragment resumes, is shown again, or the token changes. The inner Client drives the loading
 * component and the toolbar: a page start shows loading, an error shows the error view, and a
 * finish without error shows the WebView and sets the toolbar according to whether there is
 * history to go back to. Links followed inside the page are handed to an external ACTION_VIEW
 * intent instead of being loaded in the WebView.
 */
package de.renvevia.acardo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.elvivio.app.ActivityHelper;
import de.elvivio.app.BaseFragment;
import de.elvivio.uicomponents.loading.LoadingComponent;
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent;
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour;
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.components.LocationAwareChromeClient;
import de.renvevia.android.R;

public class NewsFragment extends BaseFragment implements ApiCalls.TokenChangeListener {

	private Toolbar toolbar;
	private WebView webView;
	private SwipeRefreshLayout swipe;
	private LoadingComponent mLoading;

	public static NewsFragment createInstance() {
		NewsFragment fragment = new NewsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// A fragment shown again through show/hide does not get onResume, so the page is
			// reloaded here as well.
			reloadOriginalUrl();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered between attach and detach, so token changes only reload the page while the
		// fragment is attached.
		ApiCalls.addTokenChangeListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ApiCalls.removeTokenChangeListener(this);
	}

	@Override
	public boolean onBackPressed() {
		// Back steps through the WebView history first; only on the first page does it fall
		// through to the base handling.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		toolbar = view.findViewById(R.id.toolbar);
		// The toolbar navigation works like back: one step in history, or finishing the activity
		// when there is none.
		toolbar.setNavigationOnClickListener(v -> {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				ActivityHelper.finish(getActivity());
			}
		});

		webView = view.findViewById(R.id.webview);
		initWebViewSettings(webView);
		webView.setWebViewClient(new Client());
		webView.setWebChromeClient(new LocationAwareChromeClient(this));
		swipe = view.findViewById(R.id.swipe_refresh);
		swipe.setOnRefreshListener(() -> webView.reload());
		swipe.setEnabled(true);

		// Maps the loading state to the swipe indicator, the error state to the error view and the
		// success state to the WebView.
		mLoading = new StatefulLoadingComponent();
		mLoading.setLoadingBehaviour(new RefreshLayoutStateBehaviour(swipe));
		mLoading.setErrorBehaviour(new ViewStateBehaviour(view.findViewById(R.id.error)));
		mLoading.setSuccessBehaviour(new ViewStateBehaviour(webView));
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadOriginalUrl();
	}

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebViewSettings(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
	}

	private void loadUrl(String url) {
		// Headers are built anew by ApiCalls.createHeaders for every load rather than once.
		webView.loadUrl(url, ApiCalls.createHeaders());
	}

	private void reloadOriginalUrl() {
		// getOriginalUrl is null until a page has been loaded, so the first load uses news_web_url
		// and later ones reload the page the user is on.
		String originalUrl = webView.getOriginalUrl();
		if (originalUrl != null) {
			loadUrl(originalUrl);
		} else {
			loadUrl(getString(R.string.news_web_url));
		}
	}

	@Override
	public void onTokenChange(String token) {
		reloadOriginalUrl();
	}

	private class Client extends WebViewClient {

		private boolean errorReceived;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Context c = getContext();
			if (c != null) {
				try {
					c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception ignore) {
				}
			}
			// Returning true cancels the navigation in the WebView in every case, even with no
			// context or when starting the activity throws.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Reset for each page so an error from the previous page does not carry over.
			errorReceived = false;
			mLoading.showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The swipe refresh stays enabled only after an error, which lets the user pull to
			// retry; after a clean load it is disabled.
			swipe.setEnabled(errorReceived);

			if (!errorReceived) {
				View logo = toolbar.findViewById(R.id.logo);
				TextView title = toolbar.findViewById(R.id.title);
				// With history the back icon and page title are shown, falling back to the logo
				// when the title is empty; without history there is no navigation icon and only
				// the logo.
				if (view.canGoBack()) {
					String pageTitle = view.getTitle();
					toolbar.setNavigationIcon(R.drawable.ic_navbar_back);
					title.setText(pageTitle);
					title.setVisibility(TextUtils.isEmpty(pageTitle) ? View.GONE : View.VISIBLE);
					logo.setVisibility(TextUtils.isEmpty(pageTitle) ? View.VISIBLE : View.GONE);
				} else {
					toolbar.setNavigationIcon(null);
					title.setVisibility(View.GONE);
					logo.setVisibility(View.VISIBLE);
				}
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
