/*
 * Application base that records the app's version info across launches and reports whether the app
 * is in the foreground. The constructor registers the instance as a static singleton. onCreate
 * reads the info saved by the last launch, stores it as the previous info, and replaces the
 * current info with a fresh snapshot of this build. The first-start and after-update checks
 * compare those two stored records. Foreground queries and listener registration are forwarded to
 * an ActivityStateChecker that onCreate creates.
 */
package de.elvivio.app;

import android.app.Application;
import android.provider.Settings;

import de.elvivio.preferences.KeyValueStore;

public class BaseApplication extends Application {

    private static final String KEY_BASE_APPLICATION_INFO = "KEY_BASE_APPLICATION_INFO";
    private static final String KEY_PREVIOUS_BASE_APPLICATION_INFO = "KEY_PREVIOUS_BASE_APPLICATION_INFO";

    private static BaseApplication _singleton;
    public static BaseApplication getInstance() { return _singleton; }

    private final String _preferencesStoreName;
    private ActivityStateChecker activityStateChecker;

    /**
     * Subclasses pass in the store name. The singleton is set here, before onCreate, so
     * ApplicationPreferencesStore can read it when it is first used.
     */
    public BaseApplication(String preferencesStoreName) {
        _preferencesStoreName = preferencesStoreName;

        _singleton = this;
    }

    public String getPreferencesStoreName() { return _preferencesStoreName; }

    protected KeyValueStore getKeyValueStore() {
        return ApplicationPreferencesStore.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        activityStateChecker = new ActivityStateChecker(this);

        // The stored info is loaded before the current info is saved, so the first argument still
        // holds the record from the previous launch.
        onCreate(loadApplicationInfo(), generateCurrentApplicationInfo());
    }

    protected BaseApplicationInfo generateCurrentApplicationInfo() {
        return new BaseApplicationInfo(this);
    }

    /**
     * Reads the store on every call and does not cache; after onCreate, this returns the snapshot
     * of the running build.
     */
    public BaseApplicationInfo getBaseApplicationInfo() {
        return loadApplicationInfo();
    }

    public BaseApplicationInfo getPreviousBaseApplicationInfo() {
        return loadPreviousApplicationInfo();
    }

    /**
     * On the very first launch no earlier record exists, so onCreate never writes a previous
     * record and this stays true for the whole run.
     */
    public boolean isFirstAppStart() {
        return getPreviousBaseApplicationInfo() == null;
    }

    /**
     * Example: the last launch stored versionCode 5 and this one has 6; onCreate moves 5 to
     * previous and stores 6, so this returns true. On the next launch both are 6 and it returns
     * false.
     */
    public boolean isFirstAppStartAfterUpdate() {
        return !isFirstAppStart() && getBaseApplicationInfo().getVersionCode() > getPreviousBaseApplicationInfo().getVersionCode();
    }

    protected BaseApplicationInfo loadApplicationInfo() {
        return getKeyValueStore().loadData(KEY_BASE_APPLICATION_INFO, BaseApplicationInfo.class);
    }

    protected void saveApplicationInfo(BaseApplicationInfo newInfo) {
        getKeyValueStore().storeData(KEY_BASE_APPLICATION_INFO, newInfo);
    }

    protected BaseApplicationInfo loadPreviousApplicationInfo() {
        return getKeyValueStore().loadData(KEY_PREVIOUS_BASE_APPLICATION_INFO, BaseApplicationInfo.class);
    }

    protected void savePreviousApplicationInfo(BaseApplicationInfo info) {
        getKeyValueStore().storeData(KEY_PREVIOUS_BASE_APPLICATION_INFO, info);
    }

    protected void onCreate(BaseApplicationInfo previousInfo, BaseApplicationInfo currentInfo) {
        if (previousInfo != null) {
            savePreviousApplicationInfo(previousInfo);
        }

        saveApplicationInfo(currentInfo);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void registerAppAltertingListener(ActivityStateChecker.AppForegroundAlteringListener listener) {
        if (activityStateChecker != null) {
            activityStateChecker.addAppForegroundAlteringCallback(listener);
        }
    }

    public void unregisterAppAltertingListener(ActivityStateChecker.AppForegroundAlteringListener listener) {
        if (activityStateChecker != null) {
            activityStateChecker.removeAppForegroundAlteringCallbacks(listener);
        }
    }

    /**
     * Until onCreate creates the checker, this reports the app as in the foreground, and listener
     * registration in that window is dropped.
     */
    public boolean isAppInForeground() {
        if (activityStateChecker != null) {
            return activityStateChecker.isAppInForeground();
        }
        return true;
    }
}
