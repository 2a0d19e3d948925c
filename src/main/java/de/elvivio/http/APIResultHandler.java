package de.elvivio.http;

/**
 * Receives the outcome of an API call: the status code, the parsed object (null when none) and the
 * error (null on success).
 */
public interface APIResultHandler<T> {

	void done(int statusCode, T result, Throwable throwable);

}
