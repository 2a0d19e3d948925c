package de.elvivio.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a URL-encoded query string "k1=v1&k2=v2" in the order the keys were first set. Setting a
 * key again replaces its value; a null value leaves the key out.
 */
public class HttpParamsBuilder {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public HttpParamsBuilder set(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return result.toString();
	}

	/** The value as a UTF-8 form value; null as the text "null". */
	public static String encode(Object s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
