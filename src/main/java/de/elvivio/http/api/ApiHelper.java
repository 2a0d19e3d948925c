package de.elvivio.http.api;

import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpTask;
import de.elvivio.http.JsonAPIResponseHandler;

/**
 * Simple helper for easy access to web services.
 */
public abstract class ApiHelper {

    /**
     * Make a GET request to the given api URL.
     *
     * @param <T>        the type information
     * @param request    the request
     * @param apiURL     the api url which must be called
     * @param clazz      the class type
     * @param apiHandler the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPIGetCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        // Every verb helper delegates to doAPICall. CachedApiHelper overrides the GET variant, so
        // GET requests go through its cache there.
        return doAPICall("GET", request, apiURL, clazz, apiHandler);
    }

    /**
     * Make a DELETE request to the given api URL.
     *
     * @param <T>        the type information
     * @param request    the request
     * @param apiURL     the api url which must be called
     * @param clazz      the class type
     * @param apiHandler the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPIDeleteCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        return doAPICall("DELETE", request, apiURL, clazz, apiHandler);
    }

    /**
     * Make a HEAD request to the given api URL.
     *
     * @param <T>        the type information
     * @param request    the request
     * @param apiURL     the api url which must be called
     * @param clazz      the class type
     * @param apiHandler the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPIHeadCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        return doAPICall("HEAD", request, apiURL, clazz, apiHandler);
    }

    /**
     * Make a PUT request to the given api URL.
     *
     * @param <T>        the type information
     * @param request    the request
     * @param apiURL     the api url which must be called
     * @param clazz      the class type
     * @param apiHandler the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPIPutCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        return doAPICall("PUT", request, apiURL, clazz, apiHandler);
    }

    /**
     * Make a PATCH request to the given api URL.
     *
     * @param <T>        the type information
     * @param request    the request
     * @param apiURL     the api url which must be called
     * @param clazz      the class type
     * @param apiHandler the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPIPatchCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        return doAPICall("PATCH", request, apiURL, clazz, apiHandler);
    }

    /**
     * Make a POST request to the given api URL.
     *
     * @param <T>        the type information
     * @param request    the request
     * @param apiURL     the api url which must be called
     * @param clazz      the class type
     * @param apiHandler the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPIPostCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        return doAPICall("POST", request, apiURL, clazz, apiHandler);
    }


    /**
     * Make a request with the given method to the given api URL.
     *
     * @param <T>               the type information
     * @param method            the method of the request
     * @param request           the request to execute
     * @param apiURL            the api url which must be called
     * @param clazz             the class type
     * @param externalApiHandle the api handler which gets called, when the request has been done.
     * @return the http task
     */
    protected <T> HttpTask doAPICall(
            final String method,
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> externalApiHandle) {
        // The hook runs before asyncExecute, and it modifies the request in place. Any changes it
        // makes are therefore part of the request that is sent.
        prepareAPIRequest(request);

        // The method string is passed through unchanged. The returned task is whatever the
        // client's asyncExecute returns.
        return getHttpClient().asyncExecute(method, request,
                new JsonAPIResponseHandler<T>(apiURL, clazz, new APIResultHandler<T>() {
                    @Override
                    public void done(
                            final int statusCode,
                            final T obj,
                            final Throwable throwable) {
                        // The status code, object and throwable are forwarded exactly as the JSON
                        // handler produced them.
                        externalApiHandle.done(statusCode, obj, throwable);
                    }
                }));
    }

    /**
     * Returns the http client.
     *
     * @return the HttpClient instance
     */
    protected abstract HttpClient getHttpClient();

    /**
     * Called to prepare the request, i.e just before the request is executed.
     * Used to prepare a request always the same way by overriding this method.
     *
     * @param request the preapred request
     */
    protected abstract void prepareAPIRequest(final HttpRequest request);
}
