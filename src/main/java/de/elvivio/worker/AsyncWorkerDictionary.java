package de.elvivio.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elvivio.preferences.PreferencesStore;

/**
 * Keeps the value for each key in a preferences store and runs a unique background job under the
 * same key.
 */
public class AsyncWorkerDictionary<T> extends AsyncWorkerManager<T> implements WorkerDictionary<T> {

	private final PreferencesStore store;
	private static final String DEFAULT_STORE_NAME = "Default_AsyncJobDictionary";

	public AsyncWorkerDictionary(@NonNull Context context) {
		this(context, DEFAULT_STORE_NAME);
	}

	public AsyncWorkerDictionary(@NonNull Context context, @NonNull String storeName) {
		this(context, new PreferencesStore(context, storeName));
	}

	public AsyncWorkerDictionary(@NonNull Context context, @NonNull PreferencesStore store) {
		super(context);
		this.store = store;
	}

	/**
	 * Stores and starts a job in background.
	 *
	 * If a job with the supplied key already exists, it is replaced by the new job.
	 *
	 * @param key the key identifying the data
	 * @param data the data to be stored
	 * @param workerHelper the workerHelper to create the job with
	 */
	@Override
	public void put(@NonNull String key, @NonNull T data, @NonNull WorkerHelper<T> workerHelper) {
		// Must run before queueJob. The request's input data reads the store name and cache key
		// from the helper, so setting them later would leave them out.
		workerHelper.setCachePreferences(store.getName(), key);
		queueJob(key, data, workerHelper);
		store.storeData(key, data);
	}

	/**
	 * Loads the data stored for the key.
	 *
	 * @param key the key identifying the data
	 * @return the stored data
	 */
	@Nullable
	@Override
	public T get(@NonNull String key, @NonNull Class<T> cls) {
		return store.loadData(key, cls);
	}
}
