/*
 * Converts a job's value to and from WorkManager input Data as JSON, and keeps a string-array
 * entry in a PreferencesStore in step with the worker's outcome. setCachePreferences must be
 * called before getDataFromValue for the store name and cache key to travel with the job. The
 * worker side then reads both back from its input Data in onWorkerResult: on success the array
 * under the cache key is copied to the prefixed key, and on failure the prefixed copy is written
 * back over the cache key.
 */
package de.elvivio.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;

import de.elvivio.json.JsonUtils;
import de.elvivio.preferences.KeyValueStore;
import de.elvivio.preferences.PreferencesStore;

public abstract class WorkerHelper<T> {

	private static final String KEY_REQUEST = "value";
	private static final String KEY_CACHE_KEY = "cache-key";
	private static final String KEY_PREFERENCES_STORE_NAME = "store-name";
	/**
	 * Package-visible so other classes in this package can build the same prefixed key, e.g. cache
	 * key "k" becomes "ApprovedData_k".
	 */
	static final String APPROVED_KEY_PREFIX = "ApprovedData_";

	/**
	 * Both stay null until setCachePreferences is called, and then they are used by every later
	 * getDataFromValue call on this helper.
	 */
	private String cacheKey;
	private String preferencesStoreName;

	void setCachePreferences(String preferencesStoreName, String cacheKey){
		this.preferencesStoreName = preferencesStoreName;
		this.cacheKey = cacheKey;
	}

	protected abstract Class<? extends Worker> getWorkerClass();
	protected abstract Class<T> getDataClass();

	public T getValueFromInputData(Data data) {
		// Reads the JSON string stored under KEY_REQUEST and parses it into the type from
		// getDataClass().
		T value = JsonUtils.readFromContent(data.getString(KEY_REQUEST), getDataClass());
		return value;
	}

	protected String getCacheKeyFromInputData(@NonNull Data data){
		return data.getString(KEY_CACHE_KEY);
	}

	protected String getPreferencesStoreNameFromInputData(@NonNull Data data){
		return data.getString(KEY_PREFERENCES_STORE_NAME);
	}

	public Data getDataFromValue(T data){
		Data.Builder dataBuilder = new Data.Builder()
				.putString(KEY_REQUEST, JsonUtils.createFrom(data));

		// The cache key and store name are only added when set, so jobs built without them reach
		// onWorkerResult with nulls and skip all store work.
		if(cacheKey != null){
			dataBuilder.putString(KEY_CACHE_KEY, cacheKey);
		}
		if(preferencesStoreName != null){
			dataBuilder.putString(KEY_PREFERENCES_STORE_NAME, preferencesStoreName);
		}

		Data inputData = dataBuilder.build();
		return inputData;
	}

	public ListenableWorker.Result onWorkerResult(Context context, Data inputData, ListenableWorker.Result result) {
		String prefName = getPreferencesStoreNameFromInputData(inputData);
		String cacheKey = getCacheKeyFromInputData(inputData);
		// Needs both values; otherwise the result is returned unchanged without touching any
		// store. Results that are neither Success nor Failure, such as Retry, also leave the store
		// as it is.
		if(prefName != null && cacheKey != null){
			KeyValueStore store = new PreferencesStore(context, prefName);
			if(result instanceof ListenableWorker.Result.Success){
				String[] initialTasksToApprove = store.loadData(cacheKey, String[].class);
				store.storeData(APPROVED_KEY_PREFIX + cacheKey, initialTasksToApprove);
			}
			else if(result instanceof ListenableWorker.Result.Failure){
				String[] initialTasksToApprove = store.loadData(APPROVED_KEY_PREFIX + cacheKey, String[].class);
				store.storeData(cacheKey, initialTasksToApprove);
			}
		}
		return result;
	}
}
