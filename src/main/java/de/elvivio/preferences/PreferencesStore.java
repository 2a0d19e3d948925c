package de.elvivio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A {@link KeyValueStore} on the private {@link SharedPreferences} file with the given name.
 */
public class PreferencesStore extends BasePreferencesStore {

    private final Context context;
    private final String name;

    public PreferencesStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
