package de.elvivio.http;

/**
 * An AsyncHttpResultCallback that hands on the status code and the body text.
 */
public class AsyncHttpResponseHandler implements AsyncHttpResultCallback {

	@Override
	public void onSuccess(HttpResult result) {
		onSuccess(result.statusCode, result.content);
	}

	@Override
	public void onFailure(HttpResult result) {
		onFailure(result.statusCode, result.error, result.content);
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(int statusCode, Throwable error, String content) {
	}

}
