package de.elvivio.cloud.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.elvivio.http.HttpResult;
import de.elvivio.model.Defaulter;
import de.elvivio.net.HttpError;
import de.elvivio.worker.BaseWorker;
import de.elvivio.worker.WorkerHelper;

import java.util.List;

/**
 * The {@link BaseWorker} to sent the specified list of push channel names
 * to the ElviVio server of a current running project.
 * <p>
 * The list of push channel names can be obtained from immediate {@link Data}.
 *
 * @see ElvivioPush
 */
public class ElvivioPushChannelWorker extends BaseWorker {

	private final PushProvider provider;
	private static final Helper helper = new Helper();

	public static class Helper extends WorkerHelper<String[]> {

		@Override
		public Class<? extends Worker> getWorkerClass() {
			return ElvivioPushChannelWorker.class;
		}

		@Override
		protected Class<String[]> getDataClass() {
			return String[].class;
		}
	}

	public ElvivioPushChannelWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
		super(context, parameters);
		// The provider is built here rather than taken from ElvivioPush because the worker may
		// start in a fresh process. It uses the credentials stored by initialize.
		provider = ElvivioPush.createPushProviderInstance(context);
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork(Data data) {
		// A missing channel array is defaulted, so the upload still runs.
		List<String> channels = Defaulter.get(helper.getValueFromInputData(data));
		try {
			provider.setSubscribedChannels(channels);
			return ListenableWorker.Result.success();
		} catch (HttpError httpError) {
			// A 4xx response will not succeed on a retry, so it ends as a failure. Any other
			// status is handed back to WorkManager to retry.
			if (HttpResult.isStatusClientError(httpError.getStatusCode())) {
				Log.e("PushChannelWorker", httpError.getMessage());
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
		// The shared helper decides the final result from the worker's own result.
		return helper.onWorkerResult(getApplicationContext(), data, result);
	}
}
