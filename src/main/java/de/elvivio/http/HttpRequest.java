/*
 * Holds the URL, query string, headers and options of one request; HttpClient reads these public
 * fields and also sets method and useCache.
 */
package de.elvivio.http;

import de.elvivio.model.Defaulter;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

	public String method;
	public String url;
	public String params;
	public String accept;
	public Map<String, String> headers;
	public boolean useCache = false;

	@Deprecated
	public HttpRequest() {
	}

    public HttpRequest(String url) {
        this.url = url;
    }

	/**
	 * Appends params as given, without encoding: "a/b" with "x=1" gives "a/b?x=1", "a/b?y=2" gives
	 * "a/b?y=2&x=1", and "a/b?y=2&" gets no extra separator.
	 */
	public String buildUrl() {
		StringBuilder result = new StringBuilder(url);
		if (params != null && params.length() > 0) {
			if (url.indexOf('?') < 0) {
				result.append("?");
			} else if (!url.endsWith("&")) {
				result.append("&");
			}
			result.append(params);
		}
		return result.toString();
	}

	public String getMethod() {
		return method;
	}


	public String getParams() {
		return params;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return Defaulter.get(headers, new HashMap<String,String>());
	}

	/**
	 * Built only from url and headers, e.g. "u[#k->v]"; params and method play no part, and entry
	 * order follows the map.
	 */
	public String getKey() {
		StringBuilder result = new StringBuilder(url);
		if (headers != null) {
			result.append("[");
			for (Map.Entry<String, String> e : headers.entrySet()) {
				result.append("#").append(e.getKey()).append("->").append(e.getValue());
			}
			result.append("]");
		}
		return result.toString();
	}

}
