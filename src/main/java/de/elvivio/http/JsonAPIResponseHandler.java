/*
 * Turns a parsed JSON response into an object of type T, using a shared Gson that reads dates in
 * several ISO-8601-style patterns. retrieveObject can first unwrap one named member of a top-level
 * object. It then deserializes with whichever TypeToken or Class the constructor received. The
 * Gson is static, so setGson replaces it for every handler.
 */
package de.elvivio.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.elvivio.text.Iso8601DateFormat;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class JsonAPIResponseHandler<T> extends JsonHttpResponseHandler<T> {
	
	private static volatile Gson gson = 
		new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateDeserializer())
			.serializeNulls()
			.create();
	
    /**
     * Tried top to bottom, and the first pattern that parses wins; a string matching none raises
     * JsonParseException listing all of them.
     */
    private static final String[] DATE_FORMATS = new String[]{
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        ,"yyyy-MM-dd'T'HH:mm:ss.SSS"
        ,"yyyy-MM-dd'T'HH:mm:ssZ"
        ,"yyyy-MM-dd'T'HH:mm:ss"
        ,"yyyy-MM-dd HH:mm:ss.SSSZ"
        ,"yyyy-MM-dd HH:mm:ss.SSS"
        ,"yyyy-MM-dd HH:mm:ssZ"
        ,"yyyy-MM-dd HH:mm:ss"
        ,"yyyy-MM-dd"
    };
    
	/**
	 * Builds a new formatter with the default locale for each attempt.
	 */
	private static class DateDeserializer implements JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			for (String format : DATE_FORMATS) {
				try {
					return new Iso8601DateFormat(format, Locale.getDefault()).parse(element.getAsString());
				} catch (ParseException e) {
				
				}
			}
			throw new JsonParseException("Unparseable date: \"" + element.getAsString()
					+ "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
		}
	}
	
	private final String wrap;
	private final Class<T> cls;
	private final TypeToken<T> typeToken;
	
	public JsonAPIResponseHandler(String wrap, Class<T> cls, APIResultHandler<T> handler) {
		super(handler);
		this.wrap = wrap;
		this.cls = cls;
		this.typeToken = null;
	}
	public JsonAPIResponseHandler(String wrap, TypeToken<T> typeToken, APIResultHandler<T> handler) {
		super(handler);
		this.wrap = wrap;
		this.cls = null;
		this.typeToken = typeToken;
	}
	
	@Override
	public T retrieveObject(int statusCode, JsonElement element) {
		JsonElement data = element;
		if (!TextUtils.isEmpty(wrap) && !element.isJsonArray()) {
			if (element.isJsonObject()) {
				data = element.getAsJsonObject().get(wrap);
			} else {
				return null;
			}
		}
		if (typeToken != null) {
			return getGson().fromJson(data, typeToken.getType());
		}
		if (cls != null) {
			return getGson().fromJson(data, cls);
		}
		return null;
	}
	
	public static Gson getGson() {
		return gson;
	}
	
	public static void setGson(Gson gson) {
		// The lock is taken on the class, not on the instance being replaced.
		synchronized (JsonAPIResponseHandler.class) {
			JsonAPIResponseHandler.gson = gson;
		}
	}

}
