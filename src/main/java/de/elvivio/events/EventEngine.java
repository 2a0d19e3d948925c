/*
 * Records named events as JSON-serialized EventState entries in a private SharedPreferences store,
 * counting occurrences and their first and last times. init sets a single static instance that
 * every static shortcut delegates to, so init must run before any of them. Resource-id overloads
 * turn the id into its string and use that as the key. Writes load the stored state, change it,
 * commit it and put it in an in-memory map; reads prefer that map and fall back to the store.
 * Access to the store and map is serialized by locking on the map.
 */
package de.elvivio.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.elvivio.json.JsonUtils;

import java.util.HashMap;

/**
 * Uses the Android Preferences to store Events under the given resource label,
 * allows to store occurrences.
 */
public class EventEngine {

    private static final String TAG = "EventEngine";

    private static final String DEFAULT_EVENT_PREFERENCES_STORE_NAME = "eventengine";

    /**
     * Replaced by every init call and null until the first one, so any static shortcut used before
     * init fails on the null instance.
     */
    private static EventEngine instance;

    private final Context context;

    private final String eventPreferencesStoreName;

    /**
     * Per instance, so a later init starts with logging off again.
     */
    private boolean loggingEnabled = false;

    public static EventEngine init(Context context) {
        return init(context, DEFAULT_EVENT_PREFERENCES_STORE_NAME);
    }

    /**
     * Earlier instances stay usable by whoever holds them, but the static shortcuts only reach the
     * newest one.
     */
    public static EventEngine init(Context context, String storeName) {
        instance = new EventEngine(context, storeName);
        return instance;
    }

    public static EventEngine getInstance() {
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        getInstance().loggingEnabled = enabled;
    }

    public static EventState fire(String eventName) {
        return getInstance().fireEvent(eventName);
    }

    public static EventState fire(int resId) {
        return getInstance().fireEvent(resId);
    }

    public static EventState fire(String eventName, int count) {
        return getInstance().fireEvent(eventName, count);
    }

    public static EventState fire(int resId, int count) {
        return getInstance().fireEvent(resId, count);
    }

    public static EventState reset(String eventName) {
        return getInstance().resetEvent(eventName);
    }

    public static EventState reset(int resId) {
        return getInstance().resetEvent(resId);
    }

    public static EventState disable(String eventName) {
        return getInstance().disableEvent(eventName);
    }

    public static EventState disable(int resId) {
        return getInstance().disableEvent(resId);
    }

    public static EventState getState(String eventName) {
        return getInstance().getEventState(eventName);
    }

    public static EventState getState(int resId) {
        return getInstance().getEventState(resId);
    }

    public EventEngine(Context context, String eventPreferencesStoreName) {
        this.context = context;
        this.eventPreferencesStoreName = eventPreferencesStoreName;
    }

    public EventState fireEvent(int resId) {
        return fireEvent(resId, 1);
    }

    public EventState fireEvent(String name) {
        return fireEvent(name, 1);
    }

    public EventState fireEvent(int resId, int numberOfTimes) {
        String name = context.getString(resId);
        return fireEvent(name, numberOfTimes);
    }

    /**
     * Adds numberOfTimes to the stored count, so a state with count 2 fired with 3 becomes 5. With
     * no stored entry it starts from a new state at count 0. The lock keeps the read-modify-write
     * of one name from interleaving with other calls on this instance.
     */
    public EventState fireEvent(String name, int numberOfTimes) {
        synchronized (preferencesCache) {
            SharedPreferences preferences = context.getSharedPreferences(eventPreferencesStoreName, Context.MODE_PRIVATE);
            String value = preferences.getString(name, null);
            EventState eventState = JsonUtils.readFromContent(value, EventState.class);
            if (eventState == null) eventState = new EventState();
            eventState.update(numberOfTimes);
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString(name, JsonUtils.createFrom(eventState));
            // commit writes on the calling thread; its boolean result is not checked.
            edit.commit();
            preferencesCache.put(name, eventState);
            log(String.format(
                    "Fired event %s: %s"
                    , name
                    , eventState.toLogString()
                    )
            );
            return eventState;
        }
    }

    public EventState disableEvent(int resId) {
        String name = context.getString(resId);
        return disableEvent(name);
    }

    /**
     * Sets the disabled flag on the stored state and keeps its count and times; count() then
     * reports 0 while the flag is set.
     */
    public EventState disableEvent(String name) {
        synchronized (preferencesCache) {
            SharedPreferences preferences = context.getSharedPreferences(eventPreferencesStoreName, Context.MODE_PRIVATE);
            String value = preferences.getString(name, null);
            EventState eventState = JsonUtils.readFromContent(value, EventState.class);
            if (eventState == null) eventState = new EventState();
            eventState.disable(true);
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString(name, JsonUtils.createFrom(eventState));
            edit.commit();
            preferencesCache.put(name, eventState);
            log(String.format(
                    "Fired event %s: %s"
                    , name
                    , eventState.toLogString()
            ));
            return eventState;
        }
    }

    public EventState resetEvent(int resId) {
        String name = context.getString(resId);
        return resetEvent(name);
    }

    /**
     * Overwrites the entry with a fresh state without reading the old one, which also clears a
     * disabled flag.
     */
    public EventState resetEvent(String name) {
        synchronized (preferencesCache) {
            EventState eventState = new EventState();
            final SharedPreferences preferences = context.getSharedPreferences(eventPreferencesStoreName, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString(name, JsonUtils.createFrom(eventState));
            edit.commit();
            preferencesCache.put(name, eventState);
            log(String.format(
                    "Reset event %s: %s"
                    , name
                    , eventState.toLogString()
            ));
            return eventState;
        }
    }

    public EventState getEventState(int resId) {
        String name = context.getString(resId);
        return getEventState(name);
    }

    /**
     * Holds states last written through this instance and doubles as the lock for every store
     * access.
     */
    private final HashMap<String, EventState> preferencesCache = new HashMap<>();

    public EventState getEventState(String name) {
        synchronized (preferencesCache) {
            // A cached state is preferred over the store. A state read from the store here is not
            // added to the map, which only fire, disable and reset fill.
            EventState eventState = preferencesCache.get(name);
            if (eventState == null) {
                final SharedPreferences preferences = context.getSharedPreferences(eventPreferencesStoreName, Context.MODE_PRIVATE);
                final String value = preferences.getString(name, null);
                eventState = JsonUtils.readFromContent(value, EventState.class);
            }
            // Unknown names yield a new, unsaved state with count 0 rather than null.
            if (eventState == null) eventState = new EventState();
            log(String.format(
                    "Loaded event %s: %s"
                    , name
                    , eventState.toLogString()
            ));
            return eventState;
        }
    }

    private void log(String message) {
        // Callers still format their messages even when logging is off.
        if (loggingEnabled) Log.d(TAG, message);
    }
}
