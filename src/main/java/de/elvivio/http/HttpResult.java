/*
 * Carries the outcome of one request: status code, body text, response headers, any error, and
 * whether it came from a retry. A statusCode of 0 means no status was obtained. The static helpers
 * classify a code by its hundreds digit, and the instance methods apply them to statusCode.
 */
package de.elvivio.http;

import de.elvivio.model.Defaulter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpResult {

	public static final int STATUS_OK = 200;
	public static final int STATUS_CREATED = 201;
	public static final int STATUS_NO_CONTENT = 204;

	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_UNAUTHORIZED = 401;
	public static final int STATUS_FORBIDDEN = 403;
	public static final int STATUS_NOT_FOUND = 404;
	public static final int STATUS_CONFLICT = 409;
	public static final int STATUS_UNPROCESSABLE_ENTITY = 422;

	public static final int STATUS_INTERNAL_SERVER_ERROR = 500;
	public static final int STATUS_NOT_IMPLEMENTED = 501;
	public static final int STATUS_SERVICE_UNAVAILABLE = 503;

	public int statusCode;
	/**
	 * HttpTask treats any non-null value as failure, whatever statusCode holds.
	 */
	public Throwable error;
	public String content;
	/**
	 * True when sendRequestIfValid produced this result on a repeated attempt.
	 */
	public boolean retry;
	/**
	 * Package-private; HttpClient.getResponse fills it from the connection.
	 */
	Map<String, List<String>> headerFields;

	public final HttpRequest request;

	public HttpResult(HttpRequest request) {
		this.request = request;
	}

	public HttpRequest getRequest() {
		return request;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Integer division picks the class, so 204/100 = 2 gives true. A code of 0 falls into none of
	 * these classes.
	 */
	public static boolean isStatusOK(int statusCode) {
		return statusCode / 100 == 2;
	}

	/**
	 * 3xx counts as neither OK nor error.
	 */
	public static boolean isStatusError(int statusCode) {
		return isStatusClientError(statusCode) || isStatusServerError(statusCode);
	}

	public static boolean isStatusServerError(int statusCode) {
		return statusCode / 100 == 5;
	}

	public static boolean isStatusRedirect(int statusCode) {
		return statusCode / 100 == 3;
	}

	public static boolean isStatusClientError(int statusCode) {
		return statusCode / 100 == 4;
	}

	public static boolean isStatusPending(int statusCode) {
		return statusCode / 100 == 1;
	}

	public boolean isStatusOK() {
		return isStatusOK(statusCode);
	}

	public boolean isStatusError() {
		return isStatusError(statusCode);
	}

	public boolean isStatusServerError() {
		return isStatusServerError(statusCode);
	}

	public boolean isStatusRedirect() {
		return isStatusRedirect(statusCode);
	}

	public boolean isStatusClientError() {
		return isStatusClientError(statusCode);
	}

	public boolean isStatusPending() {
		return isStatusPending(statusCode);
	}

	public Map<String, List<String>> getHeaderFields() {
		return Defaulter.get(headerFields, new HashMap<String, List<String>>());
	}

}
