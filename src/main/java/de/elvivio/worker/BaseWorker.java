package de.elvivio.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Runs the subclass work, then passes its result and the same input data through onResult.
 */
public abstract class BaseWorker extends Worker {

	public BaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	/**
	 * Final so subclasses cannot skip onResult; they implement doWork(Data) instead.
	 */
	@NonNull
	@Override
	public final Result doWork() {
		Result result = onResult(getInputData(), doWork(getInputData()));
		return result;
	}

	/**
	 * Perform work as specified.
	 *
	 * @param data input data passed to this worker
	 * @return the result of the work
	 */
	protected abstract Result doWork(@NonNull Data data);

	protected Result onResult(@NonNull Data data, @NonNull Result result) {
		return result;
	}
}
