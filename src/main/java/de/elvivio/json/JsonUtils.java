package de.elvivio.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;

/**
 * Utility-Class that provides methods for reading and writing JSON.
 */
public class JsonUtils {

    /**
     * GSON-Object used by the utility-methods
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static final JsonParser parser = new JsonParser();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Replaces the shared instance used by every read and write in this class, date format
     * included.
     */
    public static void setGson(Gson gson) {
        JsonUtils.gson = gson;
    }

    public static JsonParser getParser() {
        return parser;
    }
    /**
     * All readFromContent overloads catch any exception and return null, so null covers missing,
     * malformed and unmappable input alike.
     */
    public static <T> T readFromContent(String json, Class<T> classOfT)
    {
        return readFromContent(json, null, classOfT);
    }
    /**
     * Read a JSON-Object out of the given String and returns it as given object-class.
     */
    public static <T> T readFromContent(String json, Type typeOfT)
    {
        return readFromContent(json, null, typeOfT);
    }
    /**
     * Read a JSON-Object out of the given String and returns it as given object-class.
     */
    public static <T> T readFromContent(String json, String jsonElementKey, Type type)
    {
        try
        {
            return readFromReader(new StringReader(json), jsonElementKey, type);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    /**
     * Read a JSON-Object out of the given String and returns it as given object-class.
     */
    public static <T> T readFromContent(String json, String jsonElementKey, Class<T> classOfT)
    {
        try
        {
            return readFromReader(new StringReader(json), jsonElementKey, classOfT);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Read a JSON-Object out of the given reader and returns it as given object-class.
     */
    public static <T> T readFromReader(Reader reader, Class<T> classOfT)
    {
        return readFromReader(reader, null, classOfT);
    }
    /**
     * Read a JSON-Object out of the given reader and returns it as given object-class.
     */
    public static <T> T readFromReader(Reader reader, Type type)
    {
        return readFromReader(reader, null, type);
    }
    /**
     * Read a JSON-Object out of the given reader and returns it as given object-class.
     */
    public static <T> T readFromReader(Reader reader, String jsonElementKey, Class<T> classOfT)
    {
        T result = null;
        try
        {
            JsonReader jReader = new JsonReader(reader);
            // Lenient mode also accepts non-standard JSON such as unquoted names and single-quoted
            // strings.
            jReader.setLenient(true);
            JsonElement json = parser.parse(jReader);

            // The key selects a child of the top-level object, e.g. key "data" on {"data":{...}}
            // maps the inner object. A top-level array ignores the key, a missing key maps to
            // null, and any other non-object top level throws and ends as null.
            if (jsonElementKey == null || jsonElementKey.isEmpty() || json.isJsonArray())
                result = readFromElement(json, classOfT);
            else
                result = readFromElement(json.getAsJsonObject().get(jsonElementKey), classOfT);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
    /**
     * Read a JSON-Object out of the given reader and returns it as given object-class.
     */
    public static <T> T readFromReader(Reader reader, String jsonElementKey, Type type)
    {
        T result = null;
        try
        {
            JsonReader jReader = new JsonReader(reader);
            jReader.setLenient(true);
            JsonElement json = parser.parse(jReader);

            // Same key rules as the Class overload above.
            if (jsonElementKey == null || jsonElementKey.isEmpty() || json.isJsonArray())
                result = readFromElement(json, type);
            else
                result = readFromElement(json.getAsJsonObject().get(jsonElementKey), type);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    public static <T> T readFromElement(JsonElement json, Class<T> classOfT)
    {
        T result = null;
        try
        {
            // Uses whichever Gson setGson installed last.
            result = getGson().fromJson(json, classOfT);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    public static <T> T readFromElement(JsonElement json, Type type)
    {
        T result = null;
        try
        {
            result = getGson().fromJson(json, type);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Create a JSON-String from the given object.
     */
    public static <T> String createFrom(T obj)
    {
        String result = null;
        try
        {
            // Null if serialization throws; a null obj gives Gson's "null" text.
            result = getGson().toJson(obj);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
    /**
     * type is needed for generic objects whose runtime class has lost its type arguments, e.g. a
     * List<Foo>.
     */
    public static <T> String createFrom(T obj, Type type)
    {
        String result = null;
        try
        {
            result = getGson().toJson(obj, type);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
}
