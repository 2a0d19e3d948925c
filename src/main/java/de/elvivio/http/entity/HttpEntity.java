package de.elvivio.http.entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a write request.
 */
public interface HttpEntity {

	/**
	 * Null lets the client use its default content type.
	 */
	String getContentType();

	/**
	 * A negative length means unknown.
	 */
	long getContentLength();

	void writeTo(OutputStream out) throws IOException;

}
