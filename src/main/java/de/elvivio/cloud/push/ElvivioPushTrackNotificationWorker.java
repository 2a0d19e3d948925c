/*
 * Background job that reports one notification event to the server via
 * PushProvider.trackNotification. The NotificationTracking payload, carrying the notification id
 * and event, is read from the job's input data by the nested Helper, which also receives the final
 * result in onResult.
 */
package de.elvivio.cloud.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.elvivio.cloud.notification.NotificationTracking;
import de.elvivio.http.HttpResult;
import de.elvivio.net.HttpError;
import de.elvivio.worker.BaseWorker;
import de.elvivio.worker.WorkerHelper;

/**
 * The {@link BaseWorker} to register the event of a notification
 * with the ElviVio server.
 * <p>
 * The event itself can be obtained from immediate {@link Data}.
 *
 * @see ElvivioPush
 */
public class ElvivioPushTrackNotificationWorker extends BaseWorker {

	private final PushProvider provider;
	private static final Helper helper = new Helper();

	public static class Helper extends WorkerHelper<NotificationTracking> {

		@Override
		public Class<? extends Worker> getWorkerClass() {
			return ElvivioPushTrackNotificationWorker.class;
		}

		@Override
		protected Class<NotificationTracking> getDataClass() {
			return NotificationTracking.class;
		}
	}

	public ElvivioPushTrackNotificationWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
		super(context, parameters);
		// Built from stored credentials because the job may run when ElvivioPush has no provider
		// in memory.
		provider = ElvivioPush.createPushProviderInstance(context);
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork(Data data) {
		// If the helper yields no tracking object, the field access below throws
		// NullPointerException, which the generic catch turns into failure.
		NotificationTracking tracking = helper.getValueFromInputData(data);
		try {
			provider.trackNotification(tracking.notificationId, tracking.event);
			return ListenableWorker.Result.success();
		} catch (HttpError httpError) {
			// Client errors are logged and not retried; any other HttpError status asks
			// WorkManager to retry the job.
			if (HttpResult.isStatusClientError(httpError.getStatusCode())) {
				Log.e("PushTrackingWorker", httpError.getMessage());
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
