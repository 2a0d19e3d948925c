package de.elvivio.http;

/**
 * An error body parsed from JSON, see JsonApiError.
 */
public interface ApiErrorResponse {

	String getErrorMessage();

}
