package de.elvivio.http;

import android.content.Context;
import android.util.Log;

/**
 * A {@link HttpClient} that logs the URL using the logging module.
 * This should give a good idea about the requested URLs and status codes.
 */
public class LoggingHttpClient extends HttpClient {
    private final String tag;

    /**
     * Creates a new logging http client.
     *
     * @param context the context to use
     * @param tag the tag used for all log messages created by this client
     */
    public LoggingHttpClient(final Context context, final String tag) {
        super(context);

        this.tag = tag;
    }

    @Override
    public HttpResult sendRequest(final HttpRequest request) {
        // The synchronous path logs only after the request has completed.
        HttpResult res = super.sendRequest(request);

        logResult(res);

        return res;
    }

    @Override
    public HttpTask asyncExecute(String method, final HttpRequest request,
                                 final AsyncHttpResultCallback callback) {
        // The caller's callback is wrapped so every async result is logged before it is passed on.
        // A null callback is allowed; the result is then only logged.
        return super.asyncExecute(method, request, new AsyncHttpResultCallback() {
            @Override
            public void onSuccess(final HttpResult result) {
                logResult(result);

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(final HttpResult result) {
                logResult(result);

                if (callback != null) {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * Called to write logging information for the given result.
     * @param result the result to log
     */
    protected void logResult(final HttpResult result) {
        String log = result.getRequest().getMethod() + " " + result.getRequest().getUrl()
                + ": " + result.getStatusCode();
        // Results with an OK status log at debug level, all others at error level. result.error is
        // attached as the throwable and may be null.
        if (result.isStatusOK()) {
            Log.d(tag, log, result.error);
        } else {
            Log.e(tag, log, result.error);
        }
    }
}
