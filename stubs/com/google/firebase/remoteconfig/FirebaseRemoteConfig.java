// Stand-in for Firebase Remote Config, which needs the vendor's Firebase project. It serves the
// defaults set through setDefaultsAsync (by the app or a run) and otherwise empty values, and
// completes every task at once, so the app's listeners run.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        // Fetches nothing and yields true at once, unlike Firebase, which fetches first.
        return Tasks.forResult(Boolean.TRUE);
    }

    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        // Only "true" counts here; Firebase also accepts 1, yes and on.
        return Boolean.parseBoolean(getString(key));
    }
}
