/*
 * Wraps one HTTP request as a cancelable async action whose result pairs the request with its HTTP
 * result. execute starts the request through the client, and both success and failure go to
 * onResult, so a failed request is still delivered as a normal result rather than as an error.
 * onResult first tells the optional listener, then the action callback.
 */
package de.elvivio.http.api;

import androidx.core.util.Pair;

import de.elvivio.async.AsyncActionCallback;
import de.elvivio.async.CancelableAsyncAction;
import de.elvivio.http.AsyncHttpResultCallback;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpResult;
import de.elvivio.http.HttpTask;

/**
 * Helper class to wrap a http request into a {@link de.elvivio.async.AsyncAction}
 */
class RequestWrapper implements CancelableAsyncAction<Pair<HttpRequest, HttpResult>> {
    private final HttpRequest request;
    private final HttpClient client;

    /**
     * Set by execute and cleared by cancel, so it is null before execution and after cancelling,
     * and a cancel at those times does nothing.
     */
    private HttpTask task;

    private final RequestFinishedListener listener;

    /**
     * Creates a new instance
     * @param client the client to use for the request
     * @param request the request
     * @param listener the listener called when the request is finished, might be null
     */
    RequestWrapper(final HttpClient client, final HttpRequest request,
                   final RequestFinishedListener listener) {
        super();

        this.request = request;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void execute(final AsyncActionCallback<Pair<HttpRequest, HttpResult>> callback) {
        task = client.asyncExecute(request.method, request, new AsyncHttpResultCallback() {
            @Override
            public void onSuccess(final HttpResult result) {
                onResult(result, callback);
            }

            @Override
            public void onFailure(final HttpResult result) {
                onResult(result, callback);
            }
        });
    }

    private void onResult(final HttpResult result,
                          final AsyncActionCallback<Pair<HttpRequest, HttpResult>> callback) {
        // The listener runs before the callback, so listener work such as caching is done before
        // the action callback receives the pair.
        if (listener != null) {
            listener.onFinishedRequest(request, result);
        }
        callback.onResult(new Pair<>(request, result));
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public HttpRequest getRequest() {
        return request;
    }

    interface RequestFinishedListener {
        void onFinishedRequest(final HttpRequest request, final HttpResult result);
    }
}
