package de.elvivio.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * This class implements a basic AsyncHttpResponseHandler that will parse a json string and
 * send the JsonElement instance. The derived retrieveObject(int, JsonElement) method must be implemented
 * to convert the parsed json string into one or more GSON objects.
 *
 *
 * The default implementation calls the appropriate {@link APIResultHandler#done(int, Object, Throwable)}
 * method with the parsed objects.
 *
 * @param <T> Class
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
    private final APIResultHandler<T> apiHandler;

    /**
     * Creates a new instance.
     *
     * @param apiHandler the api result handler
     */
    public JsonHttpResponseHandler(final APIResultHandler<T> apiHandler) {
        super();

        this.apiHandler = apiHandler;
    }

    @Override
    public void onSuccess(int statusCode, final String content) {
        this.onSuccess(statusCode, contentAsJsonElement(content));
    }

    @Override
    public void onFailure(int statusCode, final Throwable error, final String content) {
        this.onFailure(statusCode, error, contentAsJsonElement(content));
    }

    /**
     * Tries to parse the content as json data, if this succeeds the content is returned as json element,
     * otherwise a json object with a content field containing the content string is returned.
     *
     * @param content the content of the response
     * @return the json element
     */
    private JsonElement contentAsJsonElement(final String content) {
        JsonElement result = null;
        try {
            // Content that is not JSON is wrapped as {"content": raw}, so retrieveObject always
            // receives a JsonElement, even for plain-text bodies.
            result = new JsonParser().parse(content);
        } catch (Exception ex) {
            result = new JsonObject();
            result.getAsJsonObject().addProperty("content", content);
        }

        return result;
    }

    /**
     * Method that will be fired when the request suceeded. This method creates
     * instances of the requested object and call the done() method
     * in {@link de.elvivio.http.APIResultHandler} .
     *
     * @param statusCode the status code
     * @param response   the parsed content data
     */
    public void onSuccess(final int statusCode, final JsonElement response) {
        // done is called exactly once, including when the response is null. In that case obj and
        // throwable are both null.
        Throwable throwable = null;

        T obj = null;
        if (response != null) {
            try {
                // A conversion failure is reported to done as the throwable, with obj left null.
                obj = this.retrieveObject(statusCode, response);
            } catch (Exception ex) {
                throwable = ex;
            }
        }

        // the call is reported even if converting the response failed
        apiHandler.done(statusCode, obj, throwable);
    }

    /**
     * Method that will be fired if the request failed. This method creates
     * instances of the requested object and calls the done() method in the
     * {@link de.elvivio.http.APIResultHandler}.
     *
     * @param statusCode the status code
     * @param throwable  the exception
     * @param response   the parsed response data
     */
    public void onFailure(final int statusCode, final Throwable throwable, final JsonElement response) {
        T obj = null;

        if (response != null) {
            try {
                // Conversion errors on the failure path are dropped, so the original request error
                // is the one reported.
                obj = this.retrieveObject(statusCode, response);
            } catch (Exception ex) {
            }
        }

        apiHandler.done(statusCode, obj, throwable);
    }

    /**
     * Converts the response into one or more GSON objects and returns
     * it.
     *
     * @param statusCode the status code
     * @param response the parsed data
     * @return the GSON object
     * @throws Exception if the response cannot be converted
     */
    public abstract T retrieveObject(int statusCode, final JsonElement response) throws Exception;
}
