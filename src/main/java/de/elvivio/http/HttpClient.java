/*
 * Sends HTTP requests over HttpURLConnection, either synchronously or as HttpTask background
 * tasks, and packs each outcome into an HttpResult instead of throwing. The synchronous path runs
 * sendRequest, then sendRequestIfValid, then sendReadRequest or sendWriteRequest, depending on the
 * method. That path builds the connection in createConnection, writes any entity, and lets
 * getResponse read the status, headers and body. Registered listeners see each new connection just
 * before it is returned, and see each result afterwards, which lets them ask for another attempt.
 * The task factories set request.method and wrap the same synchronous path in an HttpTask.
 * Timeouts, the hostname verifier and the default content type are plain fields, read whenever a
 * connection is made.
 */
package de.elvivio.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.elvivio.http.entity.HttpEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

	/**
	 * createConnection calls onConnectionCreated after all request headers are set.
	 * sendRequestIfValid calls onConnectionResult with each result, and a true return from any
	 * listener asks for one more attempt, limited by MAX_RETRIES.
	 */
	public interface URLConnectionListener {

		public void onConnectionCreated(URLConnection conn);

		public boolean onConnectionResult(HttpResult result);

	}

	public static final String METHOD_GET = "GET";

	public static final String METHOD_HEAD = "HEAD";

	public static final String METHOD_POST = "POST";

	public static final String METHOD_PUT = "PUT";

	public static final String METHOD_PATCH = "PATCH";

	public static final String METHOD_DELETE = "DELETE";

	/**
	 * Seconds for the Cache-Control max-stale directive: 60*60*24*180 = 15,552,000, which is 180
	 * days.
	 */
	public static final int HTTP_DEFAULT_MAX_STALE = 60 * 60 * 24 * 180;
	/**
	 * Milliseconds, applied to every new connection through getConnectTimeout.
	 */
	public static final int HTTP_DEFAULT_CONNECT_TIMEOUT = 5000;
	public static final int HTTP_DEFAULT_READ_TIMEOUT = 10000;

    public static final String APPLICATION_JSON="application/json;charset=UTF-8";
    public static final String APPLICATION_FORM_URLENCODED="application/x-www-form-urlencoded;charset=UTF-8";

	public static final String CONTENT_TYPE = "Content-Type";

	private final ArrayList<URLConnectionListener> _listeners = new ArrayList<URLConnectionListener>();

	private HostnameVerifier _verifier;

	/**
	 * Used by createWriteConnection when the entity reports no content type; if this is also null,
	 * no Content-Type header is sent.
	 */
	private String _defaultContentType = "text/plain;charset=UTF-8";

	private int _connectTimeout = HTTP_DEFAULT_CONNECT_TIMEOUT;
	private int _readTimeout = HTTP_DEFAULT_READ_TIMEOUT;

    /**
     * May be null, and isNetworkAvailable then reports true, so only request.useCache can add the
     * cache header.
     */
    private Context context;

	public HttpClient(Context context) {
		this.context = context;
	}

	public void setConnectTimeout(int timeout) {
		_connectTimeout = timeout;
	}

	public int getConnectTimeout() {
		return _connectTimeout;
	}

	public void setReadTimeout(int timeout) {
		_readTimeout = timeout;
	}

	public int getReadTimeout() {
		return _readTimeout;
	}

	public void setHostnameVerifier(HostnameVerifier verifier) {
		_verifier = verifier;
	}

	public HostnameVerifier getHostnameVerifier() {
		return _verifier;
	}

	public synchronized void addConnectionListener(URLConnectionListener listener) {
		_listeners.add(listener);
	}

	public synchronized void removeConnectionListener(URLConnectionListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Builds a new list of the listeners that are also Authenticator, so the caller can iterate it
	 * without holding this lock.
	 */
	public synchronized Collection<Authenticator> getAuthenticators() {
		Collection<Authenticator> result = new ArrayList<Authenticator>();
		for (URLConnectionListener listener : _listeners) {
			if (listener instanceof Authenticator) {
				result.add((Authenticator) listener);
			}
		}
		return result;
	}

	public String getDefaultContentType() {
		return _defaultContentType;
	}

	public void setDefaultContentType(String defaultContentType) {
		_defaultContentType = defaultContentType;
	}

	public HttpTask createGetTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return createTask(METHOD_GET, request, resultCallback);
	}

	public HttpTask createPostTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return createTask(METHOD_POST, request, resultCallback);
	}

	public HttpTask createPutTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return createTask(METHOD_PUT, request, resultCallback);
	}

	public HttpTask createPatchTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return createTask(METHOD_PATCH, request, resultCallback);
	}

	public HttpTask createHeadTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return createTask(METHOD_HEAD, request, resultCallback);
	}

	public HttpTask createDeleteTask(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return createTask(METHOD_DELETE, request, resultCallback);
	}

	public HttpTask asyncGet(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return asyncExecute(METHOD_GET, request, resultCallback);
	}

	public HttpTask asyncHead(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return asyncExecute(METHOD_HEAD, request, resultCallback);
	}

	public HttpTask asyncPost(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return asyncExecute(METHOD_POST, request, resultCallback);
	}

	public HttpTask asyncPut(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return asyncExecute(METHOD_PUT, request, resultCallback);
	}

	public HttpTask asyncPatch(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return asyncExecute(METHOD_PATCH, request, resultCallback);
	}

	public HttpTask asyncDelete(HttpRequest request, AsyncHttpResultCallback resultCallback) {
		return asyncExecute(METHOD_DELETE, request, resultCallback);
	}

	public HttpResult sendPost(HttpWriteRequest request) {
		return sendRequest(request, METHOD_POST);
	}

	public HttpResult sendPut(HttpWriteRequest request) {
		return sendRequest(request, METHOD_PUT);
	}

	public HttpResult sendPatch(HttpWriteRequest request) {
		return sendRequest(request, METHOD_PATCH);
	}

	public HttpResult sendDelete(HttpRequest request) {
		return sendRequest(request, METHOD_DELETE);
	}

	public HttpResult sendGet(HttpRequest request) {
		return sendRequest(request, METHOD_GET);
	}

	public HttpResult sendHead(HttpRequest request) {
		return sendRequest(request, METHOD_HEAD);
	}

	public HttpResult sendRequest(HttpRequest request) {
		return sendRequestIfValid(request);
	}

	/**
	 * Overwrites request.method, so the request object keeps the method of its latest send.
	 */
	public HttpResult sendRequest(HttpRequest request, String method) {
		request.method = method;
		return sendRequest(request);
	}

	/**
	 * GET, HEAD and DELETE get an HttpReadTask; PUT, POST and PATCH get an HttpWriteTask. Any
	 * other string throws before a task exists, although request.method has already been
	 * overwritten.
	 */
	public HttpTask createTask(String method, HttpRequest request, AsyncHttpResultCallback resultCallback) {
		request.method = method;
		switch (method) {
		case METHOD_GET:
		case METHOD_HEAD:
		case METHOD_DELETE:
			return new HttpReadTask(request, method, resultCallback);
		case METHOD_PUT:
		case METHOD_POST:
		case METHOD_PATCH:
			return new HttpWriteTask(request, method, resultCallback);
		default:
			throw new IllegalArgumentException("Unknown method '" + method + "'");
		}
	}

	/**
	 * Returns the scheduled task so the caller keeps a handle on it.
	 */
	public HttpTask asyncExecute(String method, HttpRequest request, AsyncHttpResultCallback resultCallback) {
		HttpTask task = createTask(method, request, resultCallback);
		task.scheduleForExecution();
		return task;
	}

	/**
	 * Any exception, such as a malformed URL or a failed connect, becomes an HttpResult with error
	 * set and statusCode 0. An opened connection is disconnected in every case.
	 */
	public HttpResult sendReadRequest(HttpRequest request, String method) {
		HttpURLConnection con = null;
		try {
			con = createReadConnection(request, method);
			return getResponse(request, con);
		} catch (Exception e) {
			HttpResult result = new HttpResult(request);
			result.error = e;
			return result;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * With no entity, the method is sent like a read, with output off. Keep-Alive is set after
	 * createConnection, so it replaces a Connection header from request.headers or from a
	 * listener.
	 */
	public HttpResult sendWriteRequest(HttpWriteRequest request, String method) {
		HttpURLConnection con = null;
		try {
			if (request.entity != null) {
				con = createWriteConnection(request, method);
				con.setRequestProperty("Connection", "Keep-Alive");
				sendRequestWithData(con, request.entity);
			} else {
				con = createReadConnection(request, method);
			}
			return getResponse(request, con);
		} catch (Exception e) {
			HttpResult result = new HttpResult(request);
			result.error = e;
			return result;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * The content type comes from the entity, then from getDefaultContentType(), and otherwise no
	 * header is set.
	 */
	private HttpURLConnection createWriteConnection(HttpWriteRequest request, String method) throws IOException {
		final HttpURLConnection con = createConnection(request, method);
		con.setDoOutput(true);
		String contentType = request.entity.getContentType();
		if (contentType == null) {
			contentType = getDefaultContentType();
		}
		if(contentType != null) {
			con.setRequestProperty(CONTENT_TYPE, contentType);
		}
		return con;
	}

	private HttpURLConnection createReadConnection(HttpRequest request, String method) throws IOException {
		final HttpURLConnection con = createConnection(request, method);
		con.setDoOutput(false);
		return con;
	}

    /**
     * A missing context counts as online, and a missing ConnectivityManager counts as offline.
     * Example: no active network gives false, and createConnection then adds max-stale so that a
     * cached response can be served.
     */
    private boolean isNetworkAvailable() {
		boolean result = true;
        if(this.context != null) {
			ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			result = netInfo != null && netInfo.isConnectedOrConnecting();
        }
		return result;
    }

	/**
	 * Steps run in this order: URL, verifier, method, Accept, cache header, accept-charset,
	 * timeouts, then request.headers. Because setRequestProperty replaces a header of the same
	 * name, a caller's "Accept" or "Cache-Control" entry overrides the one set here. Listeners run
	 * last, so they see the finished setup and can still change it.
	 */
	private HttpURLConnection createConnection(HttpRequest request, String method) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
		if (con instanceof HttpsURLConnection) {
			HostnameVerifier verifier = getHostnameVerifier();
			if (verifier != null) {
				((HttpsURLConnection) con).setHostnameVerifier(verifier);
			}
		}
		con.setRequestMethod(method);

        if(request.accept != null) {
            con.setRequestProperty("Accept", request.accept);
        }

		// When asked to, or when offline, the request accepts cached responses that are up to
		// HTTP_DEFAULT_MAX_STALE seconds stale.
		if(request.useCache || !isNetworkAvailable()) {
			setCacheHeaders(con);
		}
		con.setRequestProperty("accept-charset", "UTF-8");
		con.setConnectTimeout(getConnectTimeout());
		con.setReadTimeout(getReadTimeout());
		if (null != request.headers) {
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		for (URLConnectionListener listener : _listeners) {
			listener.onConnectionCreated(con);
		}

		return con;
	}

    private void setCacheHeaders(HttpURLConnection con) {
        con.addRequestProperty("Cache-Control", "max-stale=" + HTTP_DEFAULT_MAX_STALE);
    }

    /**
     * A negative length means unknown, so Content-Length is left unset. Writing to getOutputStream
     * sends the body.
     */
    private void sendRequestWithData(HttpURLConnection con, HttpEntity entity) throws IOException {
		long contentLength = entity.getContentLength();
		if (contentLength >= 0) {
			con.setRequestProperty("Content-Length", String.valueOf(contentLength));
		}
		entity.writeTo(con.getOutputStream());
	}

	/**
	 * If reading the status fails, the IOException is kept as error and statusCode stays 0, unless
	 * the response message is "Unauthorized", which maps to 401. Error-stream text, when present,
	 * replaces error and fills content if no body was read. Example: for a 404, getInputStream
	 * throws and the status is not 2xx, so error stays unset until the error stream supplies "not
	 * found". The result is then statusCode 404, content "not found" and error set.
	 */
	private HttpResult getResponse(HttpRequest request, HttpURLConnection connection) {
		HttpResult result = new HttpResult(request);
		result.headerFields = connection.getHeaderFields();
		try {
			result.statusCode = connection.getResponseCode();
		} catch (IOException ioex) {
			result.error = ioex;
			try {
				String msg = connection.getResponseMessage();
				if (msg.equalsIgnoreCase("Unauthorized")) {
					result.error = new Error(msg, ioex);
					result.statusCode = HttpResult.STATUS_UNAUTHORIZED;
				}
			} catch (IOException e) {}
		}
		String charset = getCharsetFromContentType(connection.getContentType());
		String gzip = connection.getHeaderField("Content-Encoding");
		String text = null;
		try {
			text = readContent(connection.getInputStream(), charset, gzip);
		} catch (IOException e) {
			// A body that breaks off after a success status is a failed request.
			if (HttpResult.isStatusOK(result.statusCode)) {
				result.error = e;
			}
		}
		try {
			String errMsg = readContent(connection.getErrorStream(), charset, gzip);
			if (errMsg != null) {
				result.error = new Error(errMsg);
				if (text == null) {
					text = errMsg;
				}
			}
		} catch (IOException e) {
		}
		result.content = text;
		return result;
	}

	/**
	 * The body is returned as sent, line breaks included. Only a Content-Encoding of exactly
	 * "gzip" is decompressed.
	 */
	private String readContent(InputStream inputStream, String charset, String gzip) throws IOException {
		if (inputStream == null) {
			return null;
		}
		if ("gzip".equals(gzip)) {
			inputStream = new GZIPInputStream(inputStream);
		}
		InputStreamReader input = charset == null ? new InputStreamReader(inputStream) : new InputStreamReader(
				inputStream, charset);
		BufferedReader reader = new BufferedReader(input);
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			result.append(buffer, 0, count);
		}
		reader.close();
		return result.toString();
	}

	/**
	 * Returns the value of the first "charset=" parameter, whose name is matched without regard to
	 * case, or "UTF-8" if there is none. Example: "text/html; Charset=ISO-8859-1" gives
	 * "ISO-8859-1"; a bare "charset=" is skipped because its length is only 8.
	 */
	public static String getCharsetFromContentType(String contentType) {
		if (contentType != null) {
			for (String item : contentType.split(";")) {
				item = item.trim();
				if (item.toLowerCase().startsWith("charset=") && item.length() > 8) {
					return item.substring(8);
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * retries counts up to 2, so each sendRequest makes at most two attempts.
	 */
	private static final int MAX_RETRIES = 1;

	/**
	 * Throws for a null or unknown method, and for POST, PUT or PATCH on a plain HttpRequest. A
	 * read that got no status (statusCode 0) is retried once with request.useCache set, and that
	 * flag stays set on the request object. Listeners are consulted only for writes and for reads
	 * that received a status.
	 */
	private HttpResult sendRequestIfValid(HttpRequest request) {
		if (request.method == null) {
			throw new IllegalArgumentException("Missing method for request");
		}
		HttpResult result = null;
		boolean retry = false;
		int retries = 0;
		boolean isReadRequest;

		do {
			switch (request.method) {
				case METHOD_GET:
				case METHOD_HEAD:
				case METHOD_DELETE:
					result = sendReadRequest(request, request.method);
					isReadRequest = true;
					break;
				case METHOD_POST:
				case METHOD_PUT:
				case METHOD_PATCH:
					if (request instanceof HttpWriteRequest) {
						result = sendWriteRequest((HttpWriteRequest) request, request.method);
					} else {
						throw new IllegalArgumentException("Invalid request for method '" + request.method + "'");
					}
					isReadRequest = false;
					break;
				default:
					throw new IllegalArgumentException("Unknown method '" + request.method + "'");
			}
			// retry still holds the previous round's decision here: false on the first attempt and
			// true on a repeated one.
			result.retry = retry;

			if (isReadRequest && result.statusCode == 0) {
				// Read requests (GET/HEAD/DELETE) without a status are retried accepting cached data;
				// write requests never use the cache
				request.useCache = true;
				retry = true;
			} else {
				retry = false;
				for (URLConnectionListener listener : _listeners) {
					if (listener.onConnectionResult(result)) {
						retry = true;
					}
				}
			}
			if (retry) {
				retries++;
			}
		} while (retry && retries <= MAX_RETRIES);
		return result;
	}


	/**
	 * Runs the synchronous path with the method captured at creation; sendRequest writes it back
	 * into the request.
	 */
	private class HttpReadTask extends HttpTask {

		private String method;

		public HttpReadTask(HttpRequest request, String method, AsyncHttpResultCallback resultCallback) {
			super(request, resultCallback);
			this.method = method;
		}

		@Override
		protected HttpResult doHttpCall() {
			return sendRequest(getRequest(), method);
		}

	}

	/**
	 * Runs the same synchronous path as HttpReadTask, for PUT, POST and PATCH.
	 */
	private class HttpWriteTask extends HttpTask {

		private String method;

		public HttpWriteTask(HttpRequest request, String method, AsyncHttpResultCallback resultCallback) {
			super(request, resultCallback);
			this.method = method;
		}

		@Override
		protected HttpResult doHttpCall() {
			return sendRequest(getRequest(), method);
		}

	}

}
