package de.elvivio.http;

import android.text.TextUtils;

import de.elvivio.json.JsonUtils;

/**
 * Represents an error with message.
 *
 * @param <T> the type of the error response
 */
public class JsonApiError<T extends ApiErrorResponse> {
    private final T errorResponse;

    /**
     * Creates a new JsonApiError instance.
     *
     * @param errorResponse the error response
     */
    private JsonApiError(final T errorResponse) {
        super();

        this.errorResponse = errorResponse;
    }

    /**
     * Creates a new JsonApiError instance.
     *
     * @param errorResponse the error responses
     */
    private JsonApiError(final T[] errorResponse) {
        super();

        // Only the first element is kept and the rest of the array is ignored. An empty array
        // would throw here, which is why createFromArray checks the length first.
        this.errorResponse = errorResponse[0];
    }

    /**
     * Returns an error message for the users or null if no error message is available.
     *
     * @return the error message
     */
    private String getMessage() {
        return this.errorResponse.getErrorMessage();
    }

    /**
     * Returns an error message for the users or null if no error.
     *
     * @param throwable the exception
     * @return the error message
     */
    public static <T extends ApiErrorResponse> String getMessage(final Throwable throwable,
                                                                 final Class<T> type) {
        JsonApiError m = (JsonApiError) createFrom(throwable, type);
        // Empty and null messages both come back as null, so callers only need a null check.
        return (m != null && !TextUtils.isEmpty(m.getMessage())) ? m.getMessage() : null;
    }

    /**
     * Returns an error message for the users or null if no error.
     *
     * @param throwable the exception
     * @return the error message
     */
    public static <T extends ApiErrorResponse> String getMessageFromArray(final Throwable throwable,
                                                                 final Class<T[]> type) {
        JsonApiError m = (JsonApiError) createFromArray(throwable, type);
        return (m != null && !TextUtils.isEmpty(m.getMessage())) ? m.getMessage() : null;
    }

    /**
     * Tries to create a JsonApiError from the given exception. If a JsonApiError is found it
     * is returned in a new instance, else returns null.
     *
     * @param throwable the exception
     * @param <T> the type
     * @param type the type
     * @return the json api error or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends ApiErrorResponse> JsonApiError createFrom(final Throwable throwable,
                                                                       final Class<T> type) {
        // This stays null. The only non-null return is the one inside the try.
        JsonApiError result = null;

        if (throwable != null) {
            try {
                // The exception message itself is parsed as the JSON error body. Any exception
                // while parsing or mapping is swallowed, and the method then returns null.
                T errorResp = JsonUtils.readFromElement(JsonUtils.getParser().parse(
                        throwable.getMessage()), type);
                if (errorResp != null) {
                    return new JsonApiError<T>(errorResp);
                }
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Tries to create a JsonApiError from the given exception. If a JsonApiError is found it
     * is returned in a new instance, else returns null.
     *
     * @param throwable the exception
     * @param <T> the type
     * @param type the type
     * @return the json api error or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends ApiErrorResponse> JsonApiError createFromArray(final Throwable throwable,
                                                                       final Class<T[]> type) {
        JsonApiError result = null;

        if (throwable != null) {
            try {
                T[] errorResp = JsonUtils.readFromElement(JsonUtils.getParser().parse(
                        throwable.getMessage()), type);
                // Empty arrays are rejected because the array constructor reads index 0.
                if (errorResp != null && errorResp.length > 0) {
                    return new JsonApiError<T>(errorResp);
                }
            } catch (Exception ex) {
            }
        }

        return result;
    }
}
