package de.elvivio.http.api;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import de.elvivio.async.ActionGroupExecutionFinishedListener;
import de.elvivio.async.AsyncUtil;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple class to execute multiple requests and get the results in a single callback.
 */
public class MultiHttpRequest implements RequestWrapper.RequestFinishedListener {
    private final List<RequestWrapper> requests = new ArrayList<>();

    public MultiHttpRequest() {
        super();
    }

    /**
     * Adds a new request to the (queue of) requests that will be performed.
     *
     * @param httpClient the http client to perform the request
     * @param httpRequest the http request
     */
    public synchronized void addRequest(final HttpClient httpClient,
                                        final HttpRequest httpRequest) {
        // This object is the listener, so onFinishedRequest runs for every request as it finishes.
        requests.add(new RequestWrapper(httpClient, httpRequest, this));
    }

    /**
     * Remove all requests from the queue.
     */
    public synchronized void clear() {
        requests.clear();
    }

    /**
     * Returns the requests.
     *
     * @return the requests
     */
    protected Collection<RequestWrapper> getRequests() {
        // This returns the live list, not a copy. Subclasses iterate it under the execute lock.
        return requests;
    }

    /**
     * Executes all requests specified in the queue. The given callback is informed about the
     * results.
     *
     * @param consumer the results
     */
    public synchronized void execute(final Consumer<Map<HttpRequest, HttpResult>> consumer) {
        // The queue is copied to an array when execution starts, so requests added later are not
        // part of this run.
        AsyncUtil.createParallelActionGroup(getRequests().toArray(new RequestWrapper[0]))
                .setExecutionFinishedListener(new ActionGroupExecutionFinishedListener<Pair<HttpRequest, HttpResult>>() {
                    @Override
                    public void onAllActionsExecuted(List<Pair<HttpRequest, HttpResult>> results) {
                        HashMap<HttpRequest, HttpResult> map = new HashMap<>();

                        for (Pair<HttpRequest, HttpResult> p : results) {
                            // Results are keyed by request instance, so the same request added
                            // twice yields a single entry.
                            map.put(p.first, p.second);
                        }

                        consumer.accept(map);
                    }
                })
                .execute();
    }

    /**
     * Cancels all requests.
     */
    public synchronized void cancel() {
        // Wrappers that have not started, or have already finished, ignore the cancel.
        for (RequestWrapper rw : requests) {
            rw.cancel();
        }
    }

    /**
     * This is a hook for subclasses; CachedMultiHttpRequest stores results here.
     */
    @Override
    public void onFinishedRequest(final HttpRequest request, final HttpResult result) {
        // nothing to do
    }
}
