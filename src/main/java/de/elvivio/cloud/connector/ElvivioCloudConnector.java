package de.elvivio.cloud.connector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.util.Consumer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.app.BaseApplication;
import de.elvivio.cloud.notification.NotificationTracking;
import de.elvivio.cloud.push.ElvivioPush;
import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpResult;
import de.elvivio.http.HttpTask;
import de.elvivio.http.HttpWriteRequest;
import de.elvivio.http.JsonAPIResponseHandler;
import de.elvivio.http.LoggingHttpClient;
import de.elvivio.http.entity.HttpEntityBuilder;
import de.elvivio.model.Defaulter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Connection to the elviVio backend to handle and manage data of the current device installation (identified by firebase token)
 * and enable tracking of push notifications.
 * <p>
 * For most use cases the following methods are recommended:
 * {@link #registerDevice(String, APIResultHandler)} or {@link #registerDevice(String)}
 * <p>
 * To access the installation UUID after being registered and get notified when the installation UUID
 * changes after the first registration or if an uninstallation and reinstallation occured:
 * {@link #getInstallationUUID()} and {@link #registerOnInstallationChanged(Consumer)}
 * <p>
 * IMPORTANT NOTE:
 * Make sure that the registration which saves the installation UUID is complete and a
 * valid installation UUID was received from the backend before invoking any other
 * requests.
 * <p>
 * To manage tag subscriptions of the current installation:
 * {@link #getSubscribedChannels(APIResultHandler)}, {@link #getSubscribedChannels()},
 * {@link #replaceChannelSubscriptions(List, APIResultHandler)} and {@link #replaceChannelSubscriptions(List)}
 * <p>
 * To update other device data use {@link #patchInstallation(DeviceRequest, APIResultHandler)} or
 * {@link #patchInstallation(DeviceRequest)}.
 * <p>
 */
public class ElvivioCloudConnector {

    private static final String TAG = "ElvivioCloudConnector";

    private static final String PATH_ENDPOINT_PUSH = "/push/installations/";
    private static final String PATH_ENDPOINT_TRACKING = "/push/tracking/";

    private final HttpClient client;
    /**
     * Gson is built without serializeNulls, so null fields such as a missing firebaseToken are
     * left out of request bodies.
     */
    private final Gson gson = new GsonBuilder().create();

    private final String baseUrl;

    private final String clientKey;

    /**
     * Preference key is derived from the class name, so renaming or moving this class loses the
     * stored installation UUID.
     */
    private static final String KEY_INSTALLATION_UUID = ElvivioCloudConnector.class.getName() + "/installationUUID";

    /**
     * HashSet ignores a consumer that is added twice and gives no notification order; access is
     * guarded by synchronizing on the set itself.
     */
    private final HashSet<Consumer<String>> installationChangedConsumers = new HashSet<>();

    public ElvivioCloudConnector(Context context, String baseUrl, String clientKey) {
        this.baseUrl = baseUrl;
        this.clientKey = clientKey;

        client = new LoggingHttpClient(context, TAG) {
            // override method so that logging can be enabled/disabled dynamically through ElvivioPush
            @Override
            protected void logResult(HttpResult result) {
                if (ElvivioPush.isLoggingEnabled()) {
                    super.logResult(result);
                }
            }
        };

        // Every request body built here is a JSON string from gson.
        client.setDefaultContentType("application/json;charset=UTF-8");
    }

    /**
     * Write preparation procedure for every request.
     */
    protected void prepareRequest(HttpRequest request) {
        // This replaces the whole header map, so headers set on the request before this call are
        // lost; call it after the entity is set.
        request.headers = new HashMap<>();
        request.headers.put("Authorization", "APLCloudPSK " + clientKey);
    }

    public final String getInstallationUUID() {
        // Returns an empty string until a registration succeeded and stored an id, so the URLs
        // built below carry no installation segment before then.
        return Defaulter.get(ApplicationPreferencesStore.getInstance().loadValue(KEY_INSTALLATION_UUID, ""), "");
    }

    private void setInstallationUUID(final String installationUUID) {
        ApplicationPreferencesStore.getInstance().storeValue(KEY_INSTALLATION_UUID, installationUUID);
        // Consumers are notified after every successful registration, even when the stored UUID
        // did not change.
        notifyInstallationUUID(installationUUID);
    }

    /**
     * Passes the given installation UUID to all registered consumers.
     */
    public void notifyInstallationUUID(final String installationUUID) {
        // Consumers run on the caller's thread while the lock is held. A consumer that calls
        // registerOnInstallationChanged from accept modifies the set during iteration and triggers
        // ConcurrentModificationException.
        synchronized (installationChangedConsumers) {
            for (Consumer<String> consumer : installationChangedConsumers) {
                consumer.accept(installationUUID);
            }
        }
    }

    /**
     * Registers callback method that is invoked when the
     * installation was registered for the first time
     * or when the app was installed/uninstalled/reinstalled.
     * <p>
     * This is useful to verify which device uses which tags
     * or for other purposes depending on the installation UUID.
     * <p>
     */
    public void registerOnInstallationChanged(Consumer<String> installationUUIDConsumer) {
        synchronized (installationChangedConsumers) {
            installationChangedConsumers.add(installationUUIDConsumer);
        }
    }

    /**
     * Posts to the installations collection; the body is a fresh DeviceRequest with the current
     * package, platform, locale and offset data.
     */
    protected HttpWriteRequest registerDeviceRequest(String firebaseToken) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl + PATH_ENDPOINT_PUSH);
        request.entity = new HttpEntityBuilder()
                .setContent(gson.toJson(new DeviceRequest(firebaseToken)))
                .build();
        prepareRequest(request);
        return request;
    }

    /**
     * register device/installation with elviVio Push backend
     *
     * @param firebaseToken  Token of the current device and installation
     * @param resultCallback {@link APIResultHandler}
     * @return {@link HttpTask}
     */
    public HttpTask registerDevice(final String firebaseToken, final APIResultHandler<PushRegistration> resultCallback) {
        return client.asyncPost(registerDeviceRequest(firebaseToken), new JsonAPIResponseHandler<>(null, PushRegistration.class, new APIResultHandler<PushRegistration>() {
            @Override
            public void done(int statusCode, PushRegistration payload, Throwable error) {
                if (HttpResult.isStatusOK(statusCode) && payload != null) {
                    // The UUID is stored before the caller's callback runs, so getInstallationUUID
                    // already returns the new value inside it.
                    setInstallationUUID(payload.getInstallationUUID());
                }

                // resultCallback may be null here; the UUID is still stored.
                if (resultCallback != null) {
                    resultCallback.done(statusCode, payload, error);
                }
            }
        }));
    }

    /**
     * register device/installation with elviVio Push backend
     *
     * @param firebaseToken Token of the current device and installation
     * @return {@link HttpResult}
     */
    public HttpResult registerDevice(String firebaseToken) {
        HttpResult result = client.sendPost(registerDeviceRequest(firebaseToken));

        if (result.isStatusOK()) {
            // Gson returns null for empty content, hence the null check before storing the UUID.
            final PushRegistration payload = gson.fromJson(result.content, PushRegistration.class);
            if (payload != null) {
                setInstallationUUID(payload.getInstallationUUID());
            }
        }

        return result;
    }


    protected HttpWriteRequest patchInstallationRequest(final DeviceRequest params) {
        // Targets the stored installation; register first, or the path has no installation id.
        HttpWriteRequest request = new HttpWriteRequest(
                baseUrl + PATH_ENDPOINT_PUSH + getInstallationUUID());

        request.entity = new HttpEntityBuilder()
                .setContent(gson.toJson(params))
                .build();
        prepareRequest(request);

        return request;
    }

    /**
     * Update current device/installation settings.
     *
     * @param params         {@link DeviceRequest}
     * @param resultCallback {@link APIResultHandler}
     * @return {@link HttpTask}
     */
    public HttpTask patchInstallation(final DeviceRequest params, final APIResultHandler<Void> resultCallback) {
        // Void.class means the response body is not mapped to an object; only status and error
        // reach the callback.
        return client.asyncPatch(
                patchInstallationRequest(params),
                new JsonAPIResponseHandler<>(null, Void.class, resultCallback)
        );
    }

    /**
     * Update current device/installation settings.
     *
     * @param params {@link DeviceRequest}
     * @return {@link HttpResult}
     */
    public HttpResult patchInstallation(final DeviceRequest params) {
        return client.sendPatch(patchInstallationRequest(params));
    }


    protected HttpRequest getSubscribedChannesRequest() {
        HttpRequest request = new HttpRequest(
                baseUrl + PATH_ENDPOINT_PUSH + getInstallationUUID() + "/subscribedChannels");
        prepareRequest(request);

        return request;
    }

    /**
     * Receive current subscribed channels/tags.
     *
     * @param resultCallback {@link APIResultHandler}
     * @return {@link HttpTask}
     */
    public HttpTask getSubscribedChannels(final APIResultHandler<List<String>> resultCallback) {
        return client.asyncGet(getSubscribedChannesRequest(), new JsonAPIResponseHandler<>(null, String[].class, new APIResultHandler<String[]>() {
            @Override
            public void done(int statusCode, String[] payload, Throwable error) {
                // resultCallback is not checked for null here, unlike registerDevice. The array
                // payload is converted to the List the callback expects.
                resultCallback.done(statusCode, Defaulter.get(payload), error);
            }
        }));
    }

    /**
     * Receive current subscribed channels/tags.
     *
     * @return {@link HttpResult}
     */
    public HttpResult getSubscribedChannels() {
        return client.sendGet(getSubscribedChannesRequest());
    }


    protected HttpWriteRequest replaceChannelSubscriptionRequest(List<String> params) {
        HttpWriteRequest request = new HttpWriteRequest(
                baseUrl + PATH_ENDPOINT_PUSH + getInstallationUUID() + "/subscribedChannels");
        // The empty array is the fallback value handed to Defaulter when params is absent.
        request.entity = new HttpEntityBuilder()
                .setContent(gson.toJson(Defaulter.get(params, new String[]{})))
                .build();
        prepareRequest(request);

        return request;
    }

    /**
     * Update subscribed channels/tags of current device/installation.
     *
     * @param params         List of all channel/tag names to be set (new set).
     * @param resultCallback {@link APIResultHandler}
     * @return {@link HttpTask}
     */
    public HttpTask replaceChannelSubscriptions(List<String> params, APIResultHandler<Void> resultCallback) {
        return client.asyncPut(
                replaceChannelSubscriptionRequest(params),
                new JsonAPIResponseHandler<>(null, Void.class, resultCallback)
        );
    }

    /**
     * Update subscribed channels/tags of current device/installation.
     *
     * @param params List of all channel/tag names to be set (new set).
     * @return {@link HttpResult}
     */
    public HttpResult replaceChannelSubscriptions(List<String> params) {
        return client.sendPut(replaceChannelSubscriptionRequest(params));
    }

    /**
     * Gson serialises these field names as JSON keys and the enum by its constant name, so
     * renaming either changes the payload sent to the backend.
     */
    private static class TrackNotificationPayload {
        final String installationId;
        final NotificationTracking.Event event;

        TrackNotificationPayload(String installationId, NotificationTracking.Event event) {
            this.installationId = installationId;
            this.event = event;
        }
    }

    protected HttpWriteRequest trackNotificationRequest(final String notificationId, final NotificationTracking.Event event) {
        HttpWriteRequest request = new HttpWriteRequest(
                baseUrl + PATH_ENDPOINT_TRACKING + notificationId);
        request.entity = new HttpEntityBuilder()
                .setContent(gson.toJson(new TrackNotificationPayload(getInstallationUUID(), event)))
                .build();
        prepareRequest(request);

        return request;
    }

    /**
     * Send tracking data about the current installation to the elviVio Backend.
     *
     * @param notificationId Unique notification id that is saved within data payload of the sent notification.
     * @param event          Event type that is saved to the system.
     * @return {@link HttpResult}
     */
    public HttpResult trackNotification(String notificationId, NotificationTracking.Event event) {
        return client.sendPost(trackNotificationRequest(notificationId, event));
    }

    /**
     * Field names become JSON keys of the registration and patch bodies; renaming them changes
     * what the backend receives.
     */
    public static class DeviceRequest extends PushRegistration implements Serializable {
        private final String bundleIdentifier;
        private final String bundleVersionName;
        private final String bundleVersionCode;
        private final String platformVersionCode;
        private final String deviceLocale;
        private final String deviceUTCOffset;

        public DeviceRequest() {
            // Leaves firebaseToken null, so Gson omits it and a patch built from this object does
            // not send a token.
            this(null);
        }

        public DeviceRequest(String firebaseToken) {
            Context context = BaseApplication.getInstance().getApplicationContext();
            PackageInfo pInfo = null;
            String packageName = context.getPackageName();
            try {
                pInfo = context.getPackageManager()
                        .getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Assigned in finally so the final fields are set on both paths; if the package
                // lookup fails only the package name is known and both version fields stay null.
                bundleIdentifier = (pInfo != null) ? pInfo.packageName : packageName;
                bundleVersionName = (pInfo != null) ? pInfo.versionName : null;
                // The int versionCode is widened to long for the conversion.
                bundleVersionCode = (pInfo != null) ? versionCodeToElvivioVersionCode(pInfo.versionCode) : null;
            }
            platform = "Android";
            platformVersionCode = String.valueOf(Build.VERSION.SDK_INT);
            this.firebaseToken = firebaseToken;
            deviceLocale = Locale.getDefault().toString();
            // Offset of the current moment, so it reflects daylight saving in effect when the
            // request is built.
            deviceUTCOffset = (new SimpleDateFormat("ZZZZZ", Locale.getDefault()))
                    .format(new Date());
        }

        private static String versionCodeToElvivioVersionCode(long versionCode) {
            // The last decimal digit becomes the minor number: 23 gives "2.3", 105 gives "10.5", 7
            // gives "0.7".
            long major = versionCode / 10;
            long minor = versionCode % 10;
            return String.format(Locale.US, "%1$d.%2$d",
                    major, minor);
        }
    }

    public static class PushRegistration implements Serializable {
        protected String firebaseToken;
        protected String platform;

        /**
         * These fields are only filled by Gson from backend responses; objectId carries the
         * installation UUID.
         */
        private String apnsDeviceToken;
        private Date created;
        private String objectId;
        private String[] subscribedChannels;
        private Date updated;

        public List<String> getSubscribedChannels() {
            return Defaulter.get(subscribedChannels);
        }

        public String getFirebaseToken() {
            return Defaulter.get(firebaseToken);
        }

        /**
         * Unique ID of the installation. This ID is generated serverside and is only available after a successful
         * push registration at the elviVio backend. The ID changes when the app is (re-)installed or erased from the system.
         *
         * @return The installation ID
         */
        public String getInstallationUUID() {
            return Defaulter.get(objectId);
        }

    }
}
