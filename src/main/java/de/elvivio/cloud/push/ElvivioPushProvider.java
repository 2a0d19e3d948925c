/*
 * Implements PushProvider on top of an ElvivioCloudConnector, which stores the installation UUID
 * and makes every HTTP call to the ElviVio server. Whether that UUID is empty decides the
 * registration path: with none, the FCM token is fetched and sent first; with one, the server
 * record is refreshed by a queued worker. Asynchronous methods report through a ResultConsumer,
 * while blocking ones, used by the background workers, throw HttpError on a non-OK status.
 */
package de.elvivio.cloud.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import de.elvivio.app.BaseApplication;
import de.elvivio.cloud.ElvivioCloud;
import de.elvivio.cloud.ResultConsumer;
import de.elvivio.cloud.connector.ElvivioCloudConnector;
import de.elvivio.cloud.notification.NotificationTracking;
import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpResult;
import de.elvivio.json.JsonUtils;
import de.elvivio.model.Defaulter;
import de.elvivio.net.HttpError;
import de.elvivio.worker.AsyncWorkerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link PushProvider} for ElvivioPush. Using {@link ElvivioCloudConnector}
 * for all kind of push related network requests.
 */

public class ElvivioPushProvider implements PushProvider {

	private final ElvivioCloudConnector connector;

	/**
	 * Before using {@link ElvivioPushProvider} make sure to call this constructor
	 * with the given parameters.
	 *
	 * @param context      Current context
	 * @param projectId    Elvivio project id
	 * @param clientSecret Elvivio project secret
	 */
	ElvivioPushProvider(Context context, String projectId, String clientSecret) {
		connector = new ElvivioCloudConnector(context, ElvivioCloud.getBaseUrl(projectId), clientSecret);
	}

	@Override
	public String getInstallationId() {
		return connector.getInstallationUUID();
	}

	@Override
	public void registerDevice(final ResultConsumer<String, HttpError> consumer) {
		final String installationId = connector.getInstallationUUID();
		// An empty UUID means this installation was never registered, so the asynchronous FCM
		// token request comes first; otherwise the known UUID is reported at once and the server
		// record is refreshed in the background.
		if (TextUtils.isEmpty(installationId)) {
			// Obtain the FCM token to register the device
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
				new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						// A failed task or a missing result is reported as an HttpError with
						// status 0, because no HTTP request was made.
						if (task.isSuccessful() && task.getResult() != null) {
							// Send the token to the ElvivioCloud
							registerDevice(task.getResult().getToken(), consumer);
						} else {
							if (consumer != null) {
								consumer.onError(new HttpError(0, task.getException()));
							}
						}
					}
				});
		} else {
			// Create a generic worker to update the device
			// Status of update is not relevant
			new AsyncWorkerManager<Void>(BaseApplication.getInstance()).queueJob("ElvivioPush_updateDevice",
				null, new ElvivioPushRegisterWorker.Helper());
			connector.notifyInstallationUUID(installationId);
			if (consumer != null) consumer.onSuccess(installationId);
		}
	}

	@Override
	public void updateDevice() throws HttpError {
		// Sends a DeviceRequest with no identifier; any non-OK result is thrown as HttpError,
		// which ElvivioPushRegisterWorker turns into failure or retry.
		HttpResult result = connector.patchInstallation(new ElvivioCloudConnector.DeviceRequest());
		if (!result.isStatusOK()) throw new HttpError(result);
	}

	/**
	 * Sends the FCM token and, on an OK status with a body, hands the consumer the installation
	 * UUID issued by the server rather than the token. With a null consumer the outcome is
	 * dropped.
	 */
	private void registerDevice(final String deviceName,
															final ResultConsumer<String, HttpError> consumer) {
		connector.registerDevice(deviceName, new APIResultHandler<ElvivioCloudConnector.PushRegistration>() {
			@Override
			public void done(int status, ElvivioCloudConnector.PushRegistration result, Throwable error) {
				if (consumer != null) {
					if (HttpResult.isStatusOK(status) && result != null) {
						consumer.onSuccess(result.getInstallationUUID());
					} else {
						consumer.onError(new HttpError(status, error));
					}
				}
			}
		});
	}

	@Override
	public void registerOnInstallationChanged(Consumer<String> listener) {
		connector.registerOnInstallationChanged(listener);
	}

	@Override
	public void updateDeviceIdentifier(String deviceIdentifier,
																		 final ResultConsumer<Void, HttpError> consumer) {
		// Sends the new FCM token; ElvivioMessagingService.onNewToken passes a null consumer, so
		// in that path the server's answer is not observed.
		connector.patchInstallation(new ElvivioCloudConnector.DeviceRequest(deviceIdentifier),
			new APIResultHandler<Void>() {
				@Override
				public void done(int status, Void result, Throwable error) {
					if (consumer != null) {
						if (HttpResult.isStatusOK(status)) {
							consumer.onSuccess(result);
						} else {
							consumer.onError(new HttpError(status, error));
						}
					}
				}
			});
	}

	@Override
	public void setSubscribedChannels(final List<String> channels,
																		final ResultConsumer<List<String>, HttpError> consumer) {
		// On success the consumer gets back the same list that was sent, not a list read from the
		// server.
		connector.replaceChannelSubscriptions(channels, new APIResultHandler<Void>() {
			@Override
			public void done(int status, Void result, Throwable error) {
				if (consumer != null) {
					if (HttpResult.isStatusOK(status)) {
						consumer.onSuccess(channels);
					} else {
						consumer.onError(new HttpError(status, error));
					}
				}
			}
		});
	}

	@Override
	public List<String> setSubscribedChannels(List<String> channels) throws HttpError {
		// Blocking path run by ElvivioPushChannelWorker: channel subscriptions need an
		// installation, so a device without a UUID is registered first, waiting on the FCM token
		// task from the worker thread.
		if (TextUtils.isEmpty(connector.getInstallationUUID())) {
			// Register device to obtain the installCode
			final Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
			instanceIdTask.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete(@NonNull Task<InstanceIdResult> task) {
					synchronized(instanceIdTask) {
						task.notify();
					}
				}
			});

			synchronized(instanceIdTask) {
				try {
					// The task may already have completed before waiting starts
					while (!instanceIdTask.isComplete()) {
						// The loop also guards against spurious wakeups from wait.
						instanceIdTask.wait();
					}
				} catch(InterruptedException exception) {
					exception.printStackTrace();
					// Interruption surfaces as HttpError with status 0, so the worker's HttpError
					// handling decides the outcome.
					throw new HttpError(0, exception);
				}
			}

			if (instanceIdTask.isSuccessful()
				&& instanceIdTask.getResult() != null) {
				// A failed registration aborts before any channels are sent.
				HttpResult result = connector.registerDevice(instanceIdTask.getResult().getToken());
				if (!result.isStatusOK()) {
					throw new HttpError(result);
				}
			} else {
				throw new HttpError(0, instanceIdTask.getException());
			}
		}

		HttpResult result = connector.replaceChannelSubscriptions(channels);
		if (!result.isStatusOK()) {
			throw new HttpError(result);
		}

		// Returns a new list holding the channels that were sent, e.g. sending [news, sport]
		// yields a separate list [news, sport].
		return new ArrayList<>(channels);
	}

	@Override
	public void getSubscribedChannels(final ResultConsumer<List<String>, HttpError> consumer) {
		connector.getSubscribedChannels(new APIResultHandler<List<String>>() {
			@Override
			public void done(int status, List<String> result, Throwable error) {
				// Unlike the other asynchronous methods, the consumer is called without a null
				// check, so a consumer is required here.
				if (HttpResult.isStatusOK(status) && result != null) {
					consumer.onSuccess(result);
				} else {
					consumer.onError(new HttpError(status, error));
				}
			}
		});
	}

	@Override
	public List<String> getSubscribedChannels() throws HttpError {
		HttpResult httpResult = connector.getSubscribedChannels();
		if (!httpResult.isStatusOK()) throw new HttpError(httpResult);
		Gson gson = JsonUtils.getGson();
		// The body is read as a JSON array of strings and turned into a list by Defaulter.get,
		// e.g. ["news","sport"] gives a two-element list.
		return Defaulter.get(gson.fromJson(httpResult.content, String[].class));
	}

	@Override
	public void trackNotification(String notificationId, NotificationTracking.Event event) throws HttpError {
		// A non-OK status is thrown so ElvivioPushTrackNotificationWorker can choose between
		// failure and retry.
		HttpResult result = connector.trackNotification(notificationId, event);
		if (!result.isStatusOK()) throw new HttpError(result);
	}

	@Override
	public boolean isAccountBased() {
		// Always false, so ElvivioPush never copies the server's channel list into local storage
		// for this provider.
		return false;
	}
}
