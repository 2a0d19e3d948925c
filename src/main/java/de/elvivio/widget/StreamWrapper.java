package de.elvivio.widget;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * An image stream with the id it is cached under. The stream is buffered, so the decoder can
 * reset it after reading the image bounds.
 */
public class StreamWrapper {

	public String id;
	public InputStream stream;

	public StreamWrapper(String id, InputStream stream) {
		this.id = id;
		this.stream = stream.markSupported() ? stream : new BufferedInputStream(stream);
		this.stream.mark(Integer.MAX_VALUE);
	}
}
