/*
 * Base for model objects that fill themselves from a RobustJsonReader. readContent walks one JSON
 * object and hands each field name to the subclass's readNextItem, which must consume that field's
 * value before the loop continues. readArray builds one instance per array element through the
 * class's no-argument constructor and keeps only the elements whose readContent succeeded.
 */
package de.elvivio.json;

import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

abstract public class JsonContent {
    public JsonContent readContent(RobustJsonReader reader) throws IOException {
        try  {
            reader.beginObject();
            while (reader.hasNext()) {
                readNextItem(reader.nextName(), reader);
            }

            reader.endObject();
            return this;
        } catch (IllegalStateException e){
            e.printStackTrace();
            reader.skipValue();
            return null;
        }
    }

    public <T> T[] readArray(Class<T> clazz, RobustJsonReader reader) throws InstantiationException, IllegalAccessException, IOException{
        ArrayList<T> arrayXY = new ArrayList<T>();

        try  {
            // A JSON null, a value that is not an array, or an array with no usable elements all
            // yield null rather than an empty array.
            if(reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException();
            }
            reader.beginArray();
            while (reader.hasNext()) {
                T temp = clazz.newInstance();
                // The class must extend JsonContent, or this cast throws ClassCastException.
                JsonContent content = ((JsonContent)temp).readContent(reader);
                if(content!=null){
                    arrayXY.add(temp);
                }
            }
            reader.endArray();
            if(arrayXY.size()>0){
                return arrayXY.toArray((T[]) Array.newInstance(clazz, arrayXY.size()));
            }
            return null;
        }catch (IllegalStateException e){
            reader.skipValue();
            return null;
        }

    }

    abstract public void readNextItem(String name, RobustJsonReader reader) throws IOException;
}
