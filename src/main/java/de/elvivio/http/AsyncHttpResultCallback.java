package de.elvivio.http;

/**
 * Called by HttpTask on the main thread: onSuccess when result.error is null, else onFailure.
 */
public interface AsyncHttpResultCallback {

	void onSuccess(HttpResult result);

	void onFailure(HttpResult result);

}
