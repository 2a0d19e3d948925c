/*
 * Process-wide preferences store, created once with the application object and the store name that
 * BaseApplication.getPreferencesStoreName returns.
 */
package de.elvivio.app;

import de.elvivio.preferences.PreferencesStore;

public class ApplicationPreferencesStore extends PreferencesStore {

    /**
     * Created when the class is first loaded, at which point it reads
     * BaseApplication.getInstance(), so the application object must already be constructed.
     */
    private static ApplicationPreferencesStore _singleton = new ApplicationPreferencesStore();
    public static ApplicationPreferencesStore getInstance() { return _singleton; }
    
    private ApplicationPreferencesStore() {
        super(
            BaseApplication.getInstance(),
            BaseApplication.getInstance().getPreferencesStoreName()
        );
    }
}
