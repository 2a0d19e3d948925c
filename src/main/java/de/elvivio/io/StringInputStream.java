package de.elvivio.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Each read() returns the next byte of the string's UTF-8 form, or -1 once the string is used up.
 */
public class StringInputStream extends InputStream 
{
	private ByteArrayInputStream stringBytes;

	public StringInputStream(String string)
	{
		this.stringBytes = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
	}
	
	@Override
	public int read() throws IOException {    
		return stringBytes.read();
	}    
}
