package de.elvivio.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

/**
 * Builds one-time WorkManager requests that wait for a connected network.
 */
public class AsyncWorkerManager<T> {

	private final Context context;

	public AsyncWorkerManager(@NonNull Context context) {
		this.context = context;
	}

	@SuppressWarnings("WeakerAccess")
	protected OneTimeWorkRequest createWorkRequest(@Nullable T data, @NonNull WorkerHelper<T> workerHelper) {
		// Retries back off exponentially from one minute, so retry delays run about 1, 2, 4, 8
		// minutes up to WorkManager's cap.
		Constraints constraintsBuilder = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerHelper.getWorkerClass())
				.setBackoffCriteria(
						BackoffPolicy.EXPONENTIAL,
						1,
						TimeUnit.MINUTES)
				.setConstraints(constraintsBuilder);

		// With null data the request has no input data at all, so the worker gets no value, cache
		// key or store name.
		if (data != null) {
			Data dataFromValue = workerHelper.getDataFromValue(data);
			builder.setInputData(dataFromValue);
		}
		return builder.build();
	}

	/**
	 * Starts a new job, optionally with data that will be provided to the job.
	 *
	 * @param data the data to be provided to the job, can be null
	 * @param workerHelper the workerHelper to create the job with
	 */
	@SuppressWarnings("UnusedReturnValue")
	public WorkRequest queueJob(@Nullable T data, @NonNull WorkerHelper<T> workerHelper) {
		OneTimeWorkRequest request = createWorkRequest(data, workerHelper);
		// No uniqueness: calling this twice with equal data runs two independent jobs.
		WorkManager.getInstance(context).enqueue(request);
		return request;
	}

	/**
	 * Starts a new job, optionally with data that will be provided to the job.
	 *
	 * If a job with the supplied key already exists, it is replaced by the new job.
	 *
	 * @param key the key identifying the data
	 * @param data the data to be provided to the job, can be null
	 * @param workerHelper the workerHelper to create the job with
	 */
	@SuppressWarnings("UnusedReturnValue")
	public WorkRequest queueJob(@NonNull String key, @Nullable T data, @NonNull WorkerHelper<T> workerHelper) {
		OneTimeWorkRequest request = createWorkRequest(data, workerHelper);
		// REPLACE cancels any pending or running work under this key before the new request is
		// enqueued, so at most one job per key is active.
		WorkManager.getInstance(context).beginUniqueWork(key, ExistingWorkPolicy.REPLACE, request).enqueue();
		return request;
	}
}
