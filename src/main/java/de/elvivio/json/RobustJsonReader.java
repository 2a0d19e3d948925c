/*
 * Extends Gson's streaming JsonReader so that a value of the wrong type is skipped and replaced by
 * a default (0, 0.0, false, an empty string or a null array) instead of ending the parse, which
 * leaves the reader on the next token. The array readers call the overridden nextString and
 * nextInt, so a mismatched element turns into "" or 0 and does not fail the whole array.
 */
package de.elvivio.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public class RobustJsonReader extends JsonReader{
    public RobustJsonReader(Reader reader) {
        super(reader);
    }

    public String[] nextStringArray() throws IOException{
        ArrayList<String> tempList = new ArrayList<String>();
        try {
            if(peek() == JsonToken.NULL) {
                throw new IllegalStateException();
            }

            beginArray();
            while(hasNext()) {
                String temp = nextString();
                // Empty strings are dropped, and that includes the "" that nextString returns for
                // a non-string element such as an object.
                if (temp != null && !temp.isEmpty())
                    tempList.add(temp);
            }

            endArray();
            // An empty array, or one in which every element was dropped, yields null and not a
            // zero-length array.
            if(tempList.size()>0) {
                return tempList.toArray(new String [tempList.size()]);
            }else{
                return null;
            }
        } catch (IllegalStateException e)
        {
            skipValue();
            return null;
        }
    }

    public Integer[] nextIntegerArray() throws IOException {
        ArrayList<Integer> tempList = new ArrayList<Integer>();

        try {
            if(peek() == JsonToken.NULL) {
                throw new IllegalStateException();
            }

            beginArray();
            while(hasNext()) {
                // A non-numeric element, or one like 1.5, becomes 0 and is still kept.
                tempList.add(nextInt());
            }

            endArray();
            if(tempList.size()>0) {
                return tempList.toArray(new Integer [tempList.size()]);
            }else{
                return null;
            }
        } catch (IllegalStateException e)
        {
            skipValue();
            return null;
        }
    }

    @Override
    public boolean nextBoolean() throws IOException {
        try{
            return super.nextBoolean();
        } catch (IllegalStateException e)
        {
            skipValue();
            return false;
        }

    }

    public float nextFloat() throws IOException {

        // The double is narrowed, so a value outside float's range becomes infinity.
        return (float) nextDouble();

    }

    @Override
    public double nextDouble() throws IOException {
        try{
            return super.nextDouble();
        } catch (IllegalStateException | NumberFormatException e)
        {
            skipValue();
            return 0.0;
        }
    }

    @Override
    public int nextInt() throws IOException {
        try{
            // NumberFormatException covers a string such as "abc" or a fraction such as 1.5.
            // Either one is skipped and read as 0.
            return super.nextInt();
        } catch (IllegalStateException | NumberFormatException e)
        {
            skipValue();
            return 0;
        }
    }

    @Override
    public long nextLong() throws IOException{
        try{
            return super.nextLong();
        } catch (IllegalStateException | NumberFormatException e)
        {
            skipValue();
            return 0;
        }
    }

    @Override
    public String nextString() throws IOException{
        try{
            // Numbers are also returned as text. An object, an array, a boolean or a null is
            // skipped and read as "".
            return super.nextString();
        } catch (IllegalStateException e)
        {
            skipValue();
            return "";
        }
    }
}
