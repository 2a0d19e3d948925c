package de.elvivio.cloud.push;

import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.google.firebase.FirebaseApp;

import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.cloud.ResultConsumer;
import de.elvivio.cloud.notification.ElvivioNotificationReceiver;
import de.elvivio.model.Defaulter;
import de.elvivio.net.HttpError;
import de.elvivio.preferences.KeyValueStore;
import de.elvivio.preferences.PreferencesStore;
import de.elvivio.worker.AsyncWorkerDictionary;

import java.util.List;

/**
 * The main class to interact with the ElviVio infrastructure for push related operations.
 * <p>
 * First call the {@link ElvivioPush#initialize(Context, String, Consumer)}
 * method to make sure your device is registered.
 * <p>
 * After that you can obtain the ID of the installation using the {@link ElvivioPush#getInstallationId}
 * and set the channel subscription via {@link ElvivioPush#setSubscribedChannels(Context, List)} method.
 *
 */
@SuppressWarnings("WeakerAccess, unused")
public class ElvivioPush {
	/**
	 * The key to store the id of the push project with.
	 */
	private static final String KEY_PROJECTID = "ElvivioPush_projectId";
	/**
	 * The key to store the secret of the push project with.
	 */
	private static final String KEY_CLIENTSECRET = "ElvivioPush_clientSecret";
	/**
	 * The name of the preference to store the push parameters.
	 */
	private static final String STORE_NAME = "ElvivioPush_ParameterStore";
	/**
	 * The key to store the list of string which were sent to the server.
	 */
	private static final String KEY_CHANNEL_LIST = "ElvivioPush_Channels";

	/**
	 * The lazy initialized object to process all kind of network operations.
	 *
	 * @see PushProvider
	 * @see ElvivioCloudConnector
	 */
	private static volatile PushProvider provider;
	/**
	 * The object which creates background jobs to execute network calls in the background.
	 */
	private static AsyncWorkerDictionary<String[]> manager;
	/**
	 * Is logging enabled ?
	 */
	private static boolean loggingEnabled = false;

	/**
	 * Before using push make sure to call this method with the given parameters.
	 *
	 * @param context      Current context
	 * @param clientSecret APLoft project secret
	 * @param listener     Listener to be called when the installation has changed
	 */
	public static void initialize(Context context, String clientSecret, Consumer<String> listener) {
		// The project id and secret are persisted because the workers may run in a process where
		// initialize was never called. They rebuild the provider from these stored values through
		// createPushProviderInstance.
		KeyValueStore store = new PreferencesStore(context, STORE_NAME);
		// The default FirebaseApp must already be initialized, otherwise getInstance throws.
		store.storeValue(KEY_PROJECTID, FirebaseApp.getInstance().getOptions().getProjectId());
		store.storeValue(KEY_CLIENTSECRET, clientSecret);

		// This must come after the values are stored, since they are read only when no provider
		// exists yet. If a provider already exists it is kept as is, so a different secret passed
		// to a later initialize call does not reach it.
		provider = createPushProviderInstance(context);
		// manager stays null until this line runs. setSubscribedChannels and getSubscribedChannels
		// throw a NullPointerException if called before initialize.
		manager = new AsyncWorkerDictionary<>(context, ApplicationPreferencesStore.getInstance());

		// Be notified if the installation has changed
		if (listener != null) registerOnInstallationChanged(listener);

		// Registration runs last so the listener registered above is already in place when the
		// connector reports the installation id.
		registerDevice();
	}

	/**
	 * Synchronized together with the volatile field, so initialize and workers starting at the
	 * same time end up sharing one provider. If nothing is stored yet, empty strings are used.
	 */
	static synchronized PushProvider createPushProviderInstance(Context context) {
		if (provider == null) {
			KeyValueStore store = new PreferencesStore(context, STORE_NAME);
			String projectId = store.loadValue(KEY_PROJECTID, "");
			String clientSecret = store.loadValue(KEY_CLIENTSECRET, "");
			provider = new ElvivioPushProvider(context, projectId, clientSecret);
		}

		return provider;
	}

	/**
	 * Enable or disable logging.
	 *
	 * @param enabled
	 *            Is logging enabled ?
	 */
	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * The unique ID of the installation.
	 *
	 * @return the unique ID or null if there is no provider yet
	 */
	public static String getInstallationId() {
		PushProvider pushProvider = getProvider();
		return pushProvider != null ? pushProvider.getInstallationId() : null;
	}

	/**
	 * Does nothing before initialize. Errors are not reported to anyone. On success, and only for
	 * account based providers, the server's channel list is copied into local storage.
	 */
	private static void registerDevice() {
		PushProvider provider = getProvider();
		if (provider != null) {
			provider.registerDevice(new ResultConsumer<String, HttpError>() {
				@Override
				public void onSuccess(String deviceToken) {
					// Keep them synced with the server
					if (isAccountBased()) {
						getSubscribedChannels(new ResultConsumer<List<String>, HttpError>() {
							@Override
							public void onSuccess(List<String> channels) {
								// A null list from the server is stored as an empty array.
								ApplicationPreferencesStore.getInstance().storeData(KEY_CHANNEL_LIST,
									Defaulter.get(channels, new String[0]));
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Register a listener and be notified if the ID of the current installation has changed.
	 *
	 * @param listener The listener to register.
	 * @return true if the listener was registered, false if there is no provider yet.
	 */
	public static boolean registerOnInstallationChanged(Consumer<String> listener) {
		// Returns false before initialize because there is no provider yet to hold the listener.
		PushProvider pushProvider = getProvider();
		if (pushProvider != null) {
			pushProvider.registerOnInstallationChanged(listener);
			return true;
		}
		else return false;
	}

	/**
	 * Add a receiver which is invoked if a push message was received.
	 *
	 * @param context  The context to call {@link Context#registerReceiver(BroadcastReceiver, IntentFilter)} on.
	 * @param receiver The receiver which is invoked.
	 */
	public static void registerNotificationReceiver(Context context, ElvivioNotificationReceiver receiver) {
		ContextCompat.registerReceiver(context, receiver, new IntentFilter("de.elvivio.cloud.push.intent.RECEIVE"),
			ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Remove a previously registered receiver.
	 *
	 * @param context  The context to call {@link Context#unregisterReceiver(BroadcastReceiver)} on.
	 * @param receiver The receiver which was registered.
	 */
	public static void unregisterNotificationReceiver(Context context, ElvivioNotificationReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	/**
	 * Set the subscribed push channels which will be used by your ElviVio project.
	 *
	 * @param channels The list of channel names.
	 */
	public static void setSubscribedChannels(Context context, List<String> channels) {
		// The channels are not sent here. They are queued under KEY_CHANNEL_LIST and uploaded
		// later by ElvivioPushChannelWorker. A null list becomes an empty array.
		manager.put(KEY_CHANNEL_LIST, Defaulter.get(channels, new String[0]), new ElvivioPushChannelWorker.Helper());
	}

	/**
	 * Get all channels which are subscribed and will be used by your ElviVio project.
	 * <p>
	 * If push is {@link #isAccountBased() account based} the list returned consists of
	 * the channels stored on the server. Otherwise, the list is filled with the client
	 * request being executed before by using the {@link #setSubscribedChannels(Context, List)}
	 * method
	 *
	 * @return Returns a list of subscribed channel names or an empty list if there are none.
	 */
	public static List<String> getSubscribedChannels() {
		// Reads the value kept under the same key that setSubscribedChannels writes.
		return Defaulter.get(manager.get(KEY_CHANNEL_LIST, String[].class));
	}

	/**
	 * Null until initialize or one of the workers has created the provider.
	 */
	static PushProvider getProvider() {
		return provider;
	}

	private static boolean isAccountBased() {
		// Without a provider this is false, so no server sync happens.
		if (getProvider() != null) return getProvider().isAccountBased();
		return false;
	}

	private static void getSubscribedChannels(ResultConsumer<List<String>, HttpError> consumer) {
		if (getProvider() != null) getProvider().getSubscribedChannels(consumer);
	}
}
