/*
 * Queries the Places find-from-text endpoint with a free-text input and hands the response to the
 * base class's GET handling, typed as Candidate arrays that carry only coordinates. The private
 * searchLocation builds the full query URL through appendParams, and the public overload passes
 * that request to doAPIGetCall. getHttpClient supplies one JSON client per instance, created on
 * first use and shared by every call made through it.
 */
package de.renvevia.acardo.api;

import android.content.Context;
import android.text.TextUtils;

import de.elvivio.app.BaseApplication;
import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpParamsBuilder;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpTask;
import de.elvivio.http.api.ApiHelper;
import de.renvevia.android.R;

public class PlacesApi extends ApiHelper {

	private HttpClient client;

	@Override
	protected HttpClient getHttpClient() {
		// The client is created on first use and then reused, so the content type and timeouts
		// below are set only once.
		if (client == null) {
			client = new HttpClient(BaseApplication.getInstance());
			client.setDefaultContentType("application/json;charset=UTF-8");
			// Timeouts are in milliseconds: 60 s to read the response and 10 s to connect.
			client.setReadTimeout(60_000);
			client.setConnectTimeout(10_000);
		}
		return client;
	}

	private HttpRequest searchLocation(String input, Context context) {
		// Only geometry and name are requested; Candidate maps just geometry.location.
		// The system property renvevia.placesUrl overrides the host, e.g. with a local server.
		HttpRequest request = new HttpRequest(appendParams(System.getProperty("renvevia.placesUrl", "https://maps.googleapis.com") + "/maps/api/place/findplacefromtext/json",
				new HttpParamsBuilder().set("key", context.getResources().getString(R.string.places_api_key)).set("inputtype", "textquery").set("fields", "geometry,name").set("input", input)));
		// prepareAPIRequest is overridden at the end of this class with an empty body, so this
		// call adds nothing to the request.
		prepareAPIRequest(request);
		request.method = "GET";
		return request;
	}

	public HttpTask searchLocation(APIResultHandler<Candidate[]> handler, String input, Context context) {
		// Builds the GET request and passes it to the base class's doAPIGetCall with the key
		// "candidates" and Candidate[] as the result type. The returned HttpTask belongs to the
		// caller.
		return doAPIGetCall(searchLocation(input, context), "candidates", Candidate[].class, handler);
	}



	public static class Candidate {
		public Geometry geometry;

		public static class Geometry {
			public Location location;
		}
		public static class Location {
			public double lat;
			public double lng;
		}
	}


	private static String appendParams(String url, HttpParamsBuilder httpParamsBuilder) {
		StringBuilder sb = new StringBuilder(url);
		String params = httpParamsBuilder.build();
		if (!TextUtils.isEmpty(params)) {
			if (url.indexOf('?') >= 0) {
				sb.append('&');
			} else {
				sb.append('?');
			}
			sb.append(params);
		}
		return sb.toString();
	}


	@Override
	protected void prepareAPIRequest(HttpRequest request) {}
}
