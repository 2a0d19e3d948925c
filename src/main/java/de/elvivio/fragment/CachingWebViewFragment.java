/*
 * Shows a URL in a WebView and keeps an offline copy of each page that loads successfully.
 * onCreateView builds a WebViewClient that forwards page events to overridable hooks, configures
 * the WebView and attaches a JavaScript bridge named AndroidApp. onViewCreated installs the client
 * and loads the URL argument. When a page finishes and was not served offline, its DOM is
 * serialized through JavaScript and written to a cache file whose name comes from the locale and
 * the URL. On a load error the cached file is shown if present, otherwise an optional fallback
 * URL. The usedOfflineFile flag, shared by these paths, keeps offline pages from being written
 * back to the cache.
 */
package de.elvivio.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.elvivio.app.BaseFragment;
import de.elvivio.application.R;
import de.elvivio.json.JsonUtils;
import de.elvivio.webkit.JavascriptBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CachingWebViewFragment extends BaseFragment {

    /**
     * Argument Key for the URL to load in WebView
     */
    public static final String KEY_EXTRA_URL = "EXTRA_URL";

    /**
     * Argument Key for the URL to load in WebView, when loading fails
     * and no cached File does exist
     */
    public static final String KEY_EXTRA_FALLBACK_URL = "EXTRA_FALLBACK_URL";

    /**
     * prefix for local file urls
     */
    private static final String FILE_URL_PATH_PREFIX = "file:///";
    private static final String FILE_URL_ANDROID_RESOURCES = "android_res/";

    private static final String FILE_URL_ANDROID_ASSETS = "android_asset/";

    private static final String FILE_PREFIX_SEPERATOR = "_";

    /**
     * indicates whether cached file was used
     */
    private boolean usedOfflineFile;
    /**
     * Created in onCreateView, but installed on the WebView only in onViewCreated.
     */
    private WebViewClient cachingWebViewClient;
    private JavascriptBridge javaScriptBridge;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_caching_webview, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview);

        cachingWebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When neither the subclass hook nor the default handling takes the URL, the
                // WebView loads it itself. The flag is then cleared so the new page is cached when
                // it finishes.
                boolean override = shouldFragmentOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
                if (!override) {
                    usedOfflineFile = false;
                }
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CachingWebViewFragment.this.onFragmentPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CachingWebViewFragment.this.onFragmentPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                CachingWebViewFragment.this.onFragmentReceivedError(view, errorCode, description, failingUrl);
            }
        };

        initWebViewSettings(webView);

        // loadJavaScript needs this bridge, so caching works only after onCreateView has run.
        javaScriptBridge = new JavascriptBridge("AndroidApp", getWebView());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getWebView().setWebViewClient(getCachingWebViewClient());

        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString(KEY_EXTRA_URL);

            if (!TextUtils.isEmpty(url)) {
                // An empty or missing URL loads nothing and leaves the WebView blank.
                loadUrl(url);
            }
        }

    }

    @SuppressWarnings({"UnusedParameters", "WeakerAccess"})
    protected boolean shouldFragmentOverrideUrlLoading(WebView view, String url) {
        // Possibility to Override in Implementing Webview Fragment Class
        return false;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    protected void onFragmentPageStarted(WebView view, String url, Bitmap favicon) {
        // Possibility to Override in Implementing Webview Fragment Class
    }

    protected void onFragmentPageFinished(WebView view, String url) {
        // Possibility to Override in Implementing Webview Fragment Class
        if (!usedOfflineFile) {
            updateCachedFile(view, url);
        }
    }

    @SuppressWarnings({"UnusedParameters", "WeakerAccess"})
    protected void onFragmentReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The cache is looked up by the failing URL, so a page is found offline only if it was
        // saved under the same locale and URL.
        File cachedFile = getCachedFileForUrl(failingUrl);

        if (cachedFile.exists()) {
            loadUrl(FILE_URL_PATH_PREFIX + cachedFile.getAbsolutePath());
        } else {
            String fallbackUrl = getFallbackUrl(failingUrl);
            // The equality check stops a fallback that itself fails from reloading in a loop.
            if (!TextUtils.isEmpty(fallbackUrl) && !fallbackUrl.equals(failingUrl)) {
                loadUrl(fallbackUrl);
            }
        }
        // Set after loadUrl, which clears the flag, so the offline or fallback page that now loads
        // is not written back to the cache.
        usedOfflineFile = true;

    }

    @SuppressWarnings("UnusedParameters")
    protected String getFallbackUrl(String url) {
        // Possibility to Override in Implementing Webview Fragment Class
        Bundle arguments = getArguments();
        if (arguments != null) {
            String fallbackUrl = arguments.getString(KEY_EXTRA_FALLBACK_URL);
            if (!TextUtils.isEmpty(fallbackUrl)) {
                return fallbackUrl;
            }
        }
        return null;
    }

    public void loadUrl(String url) {
        // Does nothing before onCreateView has created the WebView.
        if (getWebView() != null) {
            usedOfflineFile = false;
            getWebView().loadUrl(url);
        }
    }

    public void loadJavaScript(String js, ValueCallback<String> resultCallback) {
        getJavaScriptBridge().evaluateJavascript(js, resultCallback);
    }

    public File getCachedFileForUrl(String url) {
        return new File(getFileDirForUrl(url), getCachedFileNameForUrl(url));
    }

    @SuppressWarnings({"UnusedParameters", "WeakerAccess"})
    protected File getFileDirForUrl(String url) {
        if (getContext() != null) {
            return getContext().getCacheDir();
        } else {
            return null;
        }
    }

    @SuppressWarnings({"UnusedParameters", "WeakerAccess"})
    protected String getCachedFileNameForUrl(String url) {
        String cacheFileName = "";

        // For locale en_US and a URL u the key is "en_US_" followed by u. The file name is the
        // key's String.hashCode in decimal plus .html, so the same URL under another locale gets a
        // separate file.
        cacheFileName = cacheFileName.concat(getFileNamePrefix(url)).concat(FILE_PREFIX_SEPERATOR);

        cacheFileName = cacheFileName.concat(url);

        return String.valueOf(cacheFileName.hashCode()) + ".html";
    }

    @SuppressWarnings("UnusedParameters")
    protected String getFileNamePrefix(String url) {
        // Defaults to the device locale, so each language keeps its own cached copy.
        return Locale.getDefault().toString();
    }

    public void updateCachedFile(final WebView view, final String url) {

        // The script returns the whole current document as markup. The callback value is decoded
        // from JSON into a plain String below.
        loadJavaScript("new XMLSerializer().serializeToString(document)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String htmlWithJS) {
                String html = JsonUtils.readFromContent(htmlWithJS, String.class);
                html = doSomeExtraContentOperationsBeforeSavingFile(html);
                File file = getCachedFileForUrl(url);

                // The callback runs later, so writing is skipped when the fragment has been
                // detached in the meantime or the content is empty.
                if (!TextUtils.isEmpty(html) && isAdded()) {
                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(file);
                        // The bytes use the platform default charset.
                        output.write(html.getBytes());
                        output.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // A failed write deletes the file so a partial page is not shown offline
                        // later. A file that cannot be opened is only logged.
                        e.printStackTrace();
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Returning null or an empty string here skips saving the page.
     */
    public String doSomeExtraContentOperationsBeforeSavingFile(String htmlContent) {
        // Give a Chance to do something with the Html Doc before Saving
        return htmlContent;
    }

    /**
     * Called from onCreateView while the fragment has a context, which the cache path below relies
     * on.
     */
    @SuppressWarnings("ConstantConditions")
    public void initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        // File access lets the WebView open the cached pages through file URLs.
        settings.setAllowFileAccess(true);
    }


    public WebViewClient getCachingWebViewClient() {
        return cachingWebViewClient;
    }

    public WebView getWebView() {
        return webView;
    }

    public JavascriptBridge getJavaScriptBridge() {
        return javaScriptBridge;
    }

    @Deprecated
    public static String getUrlForRawFile(Context context, int resId, String fileExtension) {
        if (!TextUtils.isEmpty(fileExtension) && !fileExtension.startsWith(".")) {
            fileExtension = "." + fileExtension;
        }
        return FILE_URL_PATH_PREFIX + FILE_URL_ANDROID_RESOURCES + context.getResources().getResourceTypeName(resId) + "/" + context.getResources().getResourceEntryName(resId) + fileExtension;
    }

    public static String getUrlForRawFile(Context context, int rawResId) {
        return FILE_URL_PATH_PREFIX + FILE_URL_ANDROID_RESOURCES + context.getResources().getResourceTypeName(rawResId) + "/" + context.getResources().getResourceEntryName(rawResId);
    }

    public static String getUrlForAssetFile(String assetFileNameWithFolder) {
        return FILE_URL_PATH_PREFIX + FILE_URL_ANDROID_ASSETS + assetFileNameWithFolder;
    }

}
