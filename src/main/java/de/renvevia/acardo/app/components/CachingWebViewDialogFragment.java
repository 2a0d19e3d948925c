/*
 * Shows a web page in a full-screen dialog and keeps an offline copy of each page it loads, taken
 * from the live DOM through JavaScript and written to the app cache dir. When a load fails, the
 * error handler shows the cached copy through a file URL, or else the fallback URL from the
 * arguments. The usedOfflineFile flag ties these steps together: loadUrl and non-overridden
 * navigation clear it, errors set it, and a finished page is cached only while it is clear.
 * onCreateView must run first, because it builds the web view, client and bridge that
 * onViewCreated then wires up and loads.
 */
package de.renvevia.acardo.app.components;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elvivio.json.JsonUtils;
import de.elvivio.webkit.JavascriptBridge;
import de.renvevia.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Subclasses change behaviour through the protected onFragment hooks,
 * shouldFragmentOverrideUrlLoading, getFileNamePrefix, getFallbackUrl and
 * doSomeExtraContentOperationsBeforeSavingFile.
 */
public class CachingWebViewDialogFragment extends FullScreenDialogFragment {

    public static final String ARG_URL = "EXTRA_URL";

    /**
     * Read in onCreateView for the toolbar title; it is private, so callers outside the class set
     * it only through createArguments or createInstance.
     */
    private static final String ARG_TITLE = "title";
    public static final String ARG_FALLBACK_URL = "EXTRA_FALLBACK_URL";
    private static final String FILE_PREFIX_SEPERATOR = "_";
    private static final String FILE_URL_PATH_PREFIX = "file:///";
    private static final String FILE_URL_ANDROID_ASSETS = "android_asset/";
    private static final String FILE_URL_ANDROID_RESOURCES = "android_res/";

    private WebView webView;
    private WebViewClient cachingWebViewClient;
    private JavascriptBridge javaScriptBridge;
    private boolean usedOfflineFile;

    /**
     * Protected so subclasses can build the same argument bundle for their own instances; any
     * value may be null.
     */
    protected static Bundle createArguments(String url, String fallbackUrl, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_FALLBACK_URL, fallbackUrl);
        return args;
    }

    public static CachingWebViewDialogFragment createInstance(String url, String fallbackUrl, String title) {
        Bundle args = createArguments(url, fallbackUrl, title);

        CachingWebViewDialogFragment dialog = new CachingWebViewDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is used without a null check when setting the title, so the fragment must
        // always be created with arguments.
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        ((TextView) root.findViewById(de.elvivio.http.R.id.toolbar).findViewById(com.facebook.R.id.title)).setText(getArguments().getString(ARG_TITLE));
        webView = root.findViewById(de.elvivio.http.R.id.webview);
        // Built here but attached to the web view only in onViewCreated.
        cachingWebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true when the fragment handler sent the URL outside the view. Otherwise
                // the web view loads it itself, so the flag is cleared and the new page gets
                // cached when it finishes.
                boolean override = shouldFragmentOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
                if (!override) {
                    usedOfflineFile = false;
                }
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onFragmentPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onFragmentPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onFragmentReceivedError(view, errorCode, description, failingUrl);
            }
        };

        initWebViewSettings(webView);
        // All script calls, including the DOM serialization in updateCachedFile, go through this
        // bridge, so it must exist before any page finishes.
        javaScriptBridge = new JavascriptBridge("AndroidApp", getWebView());
        return root;
    }

    protected void onFragmentReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The file name comes from the failing URL and the current locale, so a copy saved under
        // another locale is not found here.
        File cachedUrlFile = getCachedFileForUrl(failingUrl);
        if (cachedUrlFile.exists()) {
            loadUrl(FILE_URL_PATH_PREFIX + cachedUrlFile.getAbsolutePath());
        } else {
            String fallbackUrl = getFallbackUrl(failingUrl);
            // A fallback that equals the failing URL is skipped, so a failing fallback does not
            // reload itself on each error.
            if (!TextUtils.isEmpty(fallbackUrl) && !fallbackUrl.equals(failingUrl)) {
                loadUrl(fallbackUrl);
            }
        }
        // Set before the offline load starts, so its onFragmentPageFinished does not cache the
        // offline copy or fallback page; loading another page resets it.
        usedOfflineFile = true;
    }

    protected boolean isOfflineFileUsed() {
        return usedOfflineFile;
    }

    /**
     * Returns the same argument value for every URL, or null when the arguments or the value are
     * missing or empty; override to pick a fallback per URL.
     */
    protected String getFallbackUrl(String url) {
        Bundle args = getArguments();
        if (args != null) {
            String fallbackUrl = args.getString(ARG_FALLBACK_URL);
            if (!TextUtils.isEmpty(fallbackUrl)) {
                return fallbackUrl;
            }
        }
        return null;
    }

    protected void onFragmentPageFinished(WebView view, String url) {
        if (!usedOfflineFile) {
            updateCachedFile(view, url);
        }
    }


    /**
     * Empty hook, called after the base client's onPageStarted.
     */
    protected void onFragmentPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * True when the host is outside the whitelist; an external intent may then have been started
     * and the web view does not load the URL.
     */
    protected boolean shouldFragmentOverrideUrlLoading(WebView view, String url) {
        return WebViewUrlHandler.handleUrl(getContext(), url);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client exists by now because onCreateView has already run.
        getWebView().setWebViewClient(getCachingWebViewClient());
        Bundle args = this.getArguments();
        if (args != null) {
            String url = args.getString(ARG_URL);
            if (!TextUtils.isEmpty(url)) {
                // A missing or empty URL leaves the view blank.
                loadUrl(url);
            }
        }
    }

    public void loadUrl(String url) {
        // Does nothing before onCreateView has set the web view.
        if(getWebView()  != null) {
            usedOfflineFile = false;
            getWebView().loadUrl(url);
        }
    }

    public void loadJavaScript(String javascript, ValueCallback<String> valueCallback) {
        getJavaScriptBridge().evaluateJavascript(javascript, valueCallback);
    }

    public File getCachedFileForUrl(String url) {
        return new File(getFileDirForUrl(url), getCachedFileNameForUrl(url));
    }

    protected File getFileDirForUrl(String url) {
        if (getContext() != null) {
            return getContext().getCacheDir();
        }
        return null;
    }

    /**
     * Joins the locale prefix, an underscore and the URL, then uses that string's hashCode in
     * decimal, which may carry a minus sign, plus ".html".
     */
    protected String getCachedFileNameForUrl(String url) {
        return String.valueOf(getFileNamePrefix(url).concat(FILE_PREFIX_SEPERATOR).concat(url)
                .hashCode()) + ".html";
    }

    /**
     * Uses the default locale, for example "de_DE", so each language keeps its own copy of a URL.
     */
    protected String getFileNamePrefix(String url) {
        return Locale.getDefault().toString();
    }

    public void updateCachedFile(WebView view, final String currentUrl) {
        // Serializes the whole DOM; the result comes back later in the callback as a JSON-encoded
        // string, which JsonUtils decodes to plain HTML.
        loadJavaScript("new XMLSerializer().serializeToString(document)", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String s) {
                String html = JsonUtils.readFromContent(s, String.class);
                html = doSomeExtraContentOperationsBeforeSavingFile(html);
                // currentUrl is the URL of the page that finished, so the file is named for it
                // even if the view has moved on since.
                File fileToUpdate = getCachedFileForUrl(currentUrl);

                // Writing is skipped when serialization or the hook gave nothing, or when the
                // fragment is no longer added.
                if (!TextUtils.isEmpty(html) && isAdded()) {
                    FileOutputStream fos = null;
                    try {
                        // Replaces the whole file. On a write error the truncated copy is deleted.
                        fos = new FileOutputStream(fileToUpdate);
                        // getBytes uses the platform default charset, UTF-8 on Android.
                        fos.write(html.getBytes());
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        //noinspection ResultOfMethodCallIgnored
                        fileToUpdate.delete();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Identity hook; it runs before the emptiness check, so returning null or "" skips saving.
     */
    public String doSomeExtraContentOperationsBeforeSavingFile(String html) {
        return html;
    }

    public void initWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // File access lets the view open cached copies and android_asset or android_res URLs.
        webSettings.setAllowFileAccess(true);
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
    public static String getUrlForRawFile(Context ctx, int resourceId, String fileExt) {
        String ext = fileExt;
        if (!TextUtils.isEmpty(fileExt) && !fileExt.startsWith(".")) {
            ext = "." + fileExt;
        }
        return FILE_URL_PATH_PREFIX + FILE_URL_ANDROID_RESOURCES +
                ctx.getResources().getResourceTypeName(resourceId) + "/" + ctx.getResources().getResourceEntryName(resourceId) + ext;
    }

    public static String getUrlForRawFile(Context ctx, int resourceId) {
        return FILE_URL_PATH_PREFIX + FILE_URL_ANDROID_RESOURCES +
                ctx.getResources().getResourceTypeName(resourceId) + "/" + ctx.getResources().getResourceEntryName(resourceId);
    }

    public static String getUrlForAssetFile(String filePath) {
        return FILE_URL_PATH_PREFIX + FILE_URL_ANDROID_ASSETS + filePath;
    }

}
