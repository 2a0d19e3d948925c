/*
 * Runs an HttpRequest as a background task and hands the HttpResult to an AsyncHttpResultCallback.
 * doInBackground delegates to the subclass's doHttpCall. onPostExecute then calls onSuccess or
 * onFailure, depending on whether result.error is null. A cancelled task goes to onCancelled
 * instead, and the callback is not called.
 */
package de.elvivio.http;

import android.util.Log;

import de.elvivio.task.ParallelTask;

public abstract class HttpTask extends ParallelTask<Void, Void, HttpResult> {

	private AsyncHttpResultCallback resultCallback;

	private HttpRequest request;

	/**
	 * Static, so it applies to every HttpTask in the process.
	 */
	private static boolean allowExceptionsInCallbacks;

	public static void setAllowExceptionsInCallbacks(boolean allow) {
		allowExceptionsInCallbacks = allow;
	}

	public HttpTask(String url, AsyncHttpResultCallback resultCallback) {
		this(new HttpRequest(url), resultCallback);
	}

	public HttpTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		super();
		this.resultCallback = resultCallback;
		this.request = request;
	}

	@Override
	protected HttpResult doInBackground(Void... params) {
		return doHttpCall();
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		if (isCancelled()) {
			onCancelled(result);
			return;
		}
		// Exceptions thrown by the callback are rethrown if allowed in callbacks; otherwise they are
		// logged and swallowed, so they never reach the caller.
		try {
			handlePostExecute(result);
		} catch (Exception e) {
			if (allowExceptionsInCallbacks) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
			Log.w(getClass().getName(), "Caught exception from " + resultCallback.getClass().getName()
					+ " implementation", e);
		}
	}

	/**
	 * Success is decided by error alone, and statusCode is not checked. With a null callback
	 * nothing happens.
	 */
	private void handlePostExecute(HttpResult result) {
		boolean successful = result.error == null;
		if (resultCallback != null) {
			if (successful) {
				resultCallback.onSuccess(result);
			} else {
				resultCallback.onFailure(result);
			}
		}
	}

	public HttpRequest getRequest() {
		return request;
	}

	protected abstract HttpResult doHttpCall();

}
