/*
 * Runs a script in a WebView and hands back its result as a string, even when native
 * evaluateJavascript is unavailable or throws. In that fallback the page JSON-stringifies the
 * value and calls JSCallback on this object, registered under jsObjectName, which finds the
 * waiting ValueCallback by id and posts it to mCallbackHandler. attach must be called before
 * evaluateJavascript, since both paths use mWebView.
 */
package de.elvivio.webkit;

import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;

@SuppressWarnings("unused")
public class JavascriptBridge {

    /**
     * Waiting callbacks keyed by callback.toString(). It is locked on its own monitor because
     * JSCallback reads it from the WebView's JavaScript thread.
     */
    HashMap<String, ValueCallback<String>> mCallbackMap  = new HashMap<>();
    private WebView mWebView;
    private String jsObjectName;
    /**
     * Bound to the Looper of the thread that constructs the bridge, so forwarded results run
     * there.
     */
    private Handler mCallbackHandler = new Handler();

    public JavascriptBridge(String objectName) {
        this.jsObjectName = objectName;
    }

    public JavascriptBridge(String objectName, WebView view) {
        this(objectName);
        attach(view);
    }

    public void attach(WebView view){
        this.mWebView = view;
        view.addJavascriptInterface(this, jsObjectName);
    }

    public void detach(WebView view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.removeJavascriptInterface(jsObjectName);
        }
    }

    @JavascriptInterface
    public void JSCallback(final String jsonString, String callbackID)
    {
        final ValueCallback<String> callback;
        synchronized (mCallbackMap) {
            callback = mCallbackMap.get(callbackID);
        }
        if (callback != null) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(jsonString);
                }
            });
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        boolean success = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, callback);
                success = true;
            }
        } catch (IllegalStateException ignored) {}

        if (!success) {
            if (callback != null) {
                String callbackId = callback.toString();
                synchronized (mCallbackMap) {
                    mCallbackMap.put(callbackId, callback);
                }
                // For script 1+1 and object name Bridge, this loads
                // javascript:Bridge.JSCallback(JSON.stringify(1+1),'<id>'), so the page calls back
                // with "2".
                mWebView.loadUrl("javascript:" + jsObjectName + ".JSCallback(JSON.stringify(" + script + "),'" + callbackId + "')");
            } else {
                mWebView.loadUrl("javascript:" + script);
            }
        }
    }
}
