package de.elvivio.worker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Each key names both a stored value and a background job; get needs the class because values are
 * read back by type.
 */
public interface WorkerDictionary<T> {

	/**
	 * Stores and starts a job in background.
	 *
	 * If a job with the supplied key already exists, it is replaced by the new job.
	 *
	 * @param key the key identifying the data
	 * @param data the data to be stored
	 * @param workerHelper the workerHelper to create the job with
	 */
	void put(@NonNull String key, @NonNull T data, @NonNull WorkerHelper<T> workerHelper);

	/**
	 * Loads the data stored for the key.
	 *
	 * @param key the key identifying the data
	 * @param cls the class of the data object to be retrieved
	 * @return the stored data
	 */
	@Nullable T get(@NonNull String key, @NonNull Class<T> cls);
}
