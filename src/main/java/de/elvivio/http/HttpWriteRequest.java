/*
 * Adds a body entity to HttpRequest; HttpClient accepts only this type for POST, PUT and PATCH.
 */
package de.elvivio.http;

import de.elvivio.http.entity.HttpEntity;

public class HttpWriteRequest extends HttpRequest {

	public HttpEntity entity;

	@Deprecated
	public HttpWriteRequest() {
	  super();
	}

  public HttpWriteRequest(String url) {
      super(url);
  }

}
