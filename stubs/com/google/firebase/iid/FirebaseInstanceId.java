// Stand-in for Firebase Instance ID, which gets push tokens from the vendor's Firebase project.
// The token is generated once per install and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.cyvilio.petowner.PPApplication;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("instance_id", 0);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        // The task is complete at once and never fails; Firebase's may still be running or fail
        // without a network.
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
