// Stand-in for Firebase instance ids: this installation's token is made once and kept in the
// application's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        Context context = FirebaseApp.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("Firebase is not initialized in this process");
        }
        return new FirebaseInstanceId(context);
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            // A random UUID, where Firebase gets the token from its servers.
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).commit();
        }
        return Task.forResult(new InstanceIdResult(token));
    }
}
