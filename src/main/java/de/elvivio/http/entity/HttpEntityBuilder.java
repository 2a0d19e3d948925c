/*
 * Turns a content type and a string into an HttpEntity that holds the UTF-8 bytes of the string
 * and writes them to the stream on request. The builder's setters can be chained and read at build
 * time.
 */
package de.elvivio.http.entity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds an HttpEntity from a string, sent as UTF-8.
 */
public class HttpEntityBuilder {

	private String contentType;
	private String content;

	public HttpEntityBuilder setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public HttpEntityBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	public HttpEntity build() {
		final String type = contentType;
		// The text is encoded once at build, so later setContent calls do not change an entity
		// already built. Null gives an empty body of length 0. The length counts bytes, so "ä"
		// counts as 2.
		final byte[] bytes = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
		return new HttpEntity() {
			@Override
			public String getContentType() {
				return type;
			}

			@Override
			public long getContentLength() {
				return bytes.length;
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(bytes);
				out.flush();
			}
		};
	}

}
