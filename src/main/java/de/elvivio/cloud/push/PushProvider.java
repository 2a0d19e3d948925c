package de.elvivio.cloud.push;

import androidx.core.util.Consumer;

import de.elvivio.cloud.ResultConsumer;
import de.elvivio.cloud.notification.NotificationTracking;
import de.elvivio.net.HttpError;

import java.util.List;

/**
 * Interface for push notification channels an Android device can
 * register itself.
 */

public interface PushProvider {
	/**
	 * The id of the current installation.
	 *
	 * @return the id which uniquely identifies the installation
	 */
	String getInstallationId();

	/**
	 * Register the current device for push.
	 * The device identifier will be requested from the
	 * server of a certain push infrastructure.
	 *
	 * @param consumer The consumer to be notified with the result of the network operation.
	 */
	void registerDevice(ResultConsumer<String, HttpError> consumer);

	/**
	 * Update the device registration for the current installation.
	 *
	 * @throws HttpError in case of failures
	 */
	void updateDevice() throws HttpError;

	/**
	 * Register a listener to be notified when the ID of the current installation has changed.
	 *
	 * @param listener The consumer to register. Called with the unique ID of the installation.
	 */
	void registerOnInstallationChanged(Consumer<String> listener);

	/**
	 * Update the device identifier for push notifications.
	 *
	 * @param deviceIdentifier The device identifier.
	 * @param consumer         The consumer to notify at the end of the operation.
	 */
	void updateDeviceIdentifier(String deviceIdentifier, ResultConsumer<Void, HttpError> consumer);

	/**
	 * Set the subscribed push channels for the current installation to which the device will be registered.
	 * <p>
	 * This method is called asynchronously.
	 *
	 * @param channels The list of channel names.
	 * @param consumer The consumer to notify at the end of the operation.
	 */
	void setSubscribedChannels(List<String> channels, ResultConsumer<List<String>, HttpError> consumer);

	/**
	 * Set the subscribed push channels for the current installation to which the device will be registered.
	 * <p>
	 * This method is called synchronously and blocks the calling thread.
	 *
	 * @param channels The list of channel names.
	 * @return Returns the list of channels which were set.
	 * @throws HttpError in case of failures
	 */
	List<String> setSubscribedChannels(List<String> channels) throws HttpError;

	/**
	 * Get all channels which are subscribed and will be used for the current installation.
	 * <p>
	 * This method is called asynchronously.
	 *
	 * @param consumer The consumer to using to execute a async operation.
	 */
	void getSubscribedChannels(ResultConsumer<List<String>, HttpError> consumer);

	/**
	 * Get all channels which are subscribed and will used for the current installation.
	 * <p>
	 * This method is called synchronously and blocks the calling thread.
	 *
	 * @return Returns a list of subscribed channel names or an empty list if there are none.
	 * @throws HttpError in case of failures
	 */
	List<String> getSubscribedChannels() throws HttpError;

	/**
	 * Register the event of a notification.
	 *
	 * @param notificationId The id of the notification, which the event applies to.
	 * @param event          The event.
	 * @throws HttpError in case of failures
	 */
	@SuppressWarnings("unused")
	void trackNotification(String notificationId, NotificationTracking.Event event) throws HttpError;

	/**
	 * Decides whether ElvivioPush pulls subscriptions from the server. When true, each successful
	 * registerDevice call is followed by an asynchronous getSubscribedChannels call, and the
	 * returned list replaces the locally stored channel list. When false, the local list holds
	 * only what setSubscribedChannels queued, and the server's copy is never read back during
	 * registration.
	 */
	boolean isAccountBased();
}
