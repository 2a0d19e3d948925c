package de.elvivio.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Each read() returns the next char of the string, or -1 once the string is used up.
 */
public class StringInputStream extends InputStream 
{
	private StringReader stringReader;

	public StringInputStream(String string)
	{
		this.stringReader = new StringReader(string);
	}
	
	@Override
	public int read() throws IOException {    
		return stringReader.read();
	}    
}
