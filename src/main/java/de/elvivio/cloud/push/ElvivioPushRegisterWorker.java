/*
 * Background job that refreshes the server's device record through PushProvider.updateDevice;
 * ElvivioPushProvider.registerDevice queues it when an installation UUID already exists. The
 * nested Helper tells WorkerHelper which worker class to schedule and that the input payload is
 * Void.
 */
package de.elvivio.cloud.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.elvivio.http.HttpResult;
import de.elvivio.net.HttpError;
import de.elvivio.worker.BaseWorker;
import de.elvivio.worker.WorkerHelper;

/**
 * The {@link BaseWorker} to update the registration of the current device
 * with the ElviVio server for push.
 *
 * @see ElvivioPush
 */
public class ElvivioPushRegisterWorker extends BaseWorker {

	private final PushProvider provider;
	private static final Helper helper = new Helper();

	public static class Helper extends WorkerHelper<Void> {

		@Override
		public Class<? extends Worker> getWorkerClass() {
			return ElvivioPushRegisterWorker.class;
		}

		@Override
		protected Class<Void> getDataClass() {
			return Void.class;
		}
	}

	public ElvivioPushRegisterWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
		super(context, parameters);
		// The provider is rebuilt from the credentials stored by ElvivioPush.initialize, reusing
		// the existing one when this process already has it.
		provider = ElvivioPush.createPushProviderInstance(context);
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork(Data data) {
		Void result = helper.getValueFromInputData(data);
		try {
			provider.updateDevice();
			return ListenableWorker.Result.success();
		} catch (HttpError httpError) {
			// Client-error statuses are logged and end the job without retry; any other HttpError
			// asks WorkManager to retry, and other exceptions fail the job.
			if (HttpResult.isStatusClientError(httpError.getStatusCode())) {
				Log.e("PushRegisterWorker", httpError.getMessage());
				return ListenableWorker.Result.failure();
			} else {
				return ListenableWorker.Result.retry();
			}
		} catch (Exception error) {
			error.printStackTrace();
			return ListenableWorker.Result.failure();
		}
	}

	@Override
	protected ListenableWorker.Result onResult(@NonNull Data data, @NonNull ListenableWorker.Result result) {
		return helper.onWorkerResult(getApplicationContext(), data, result);
	}
}
