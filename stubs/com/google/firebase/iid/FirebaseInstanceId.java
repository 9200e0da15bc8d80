package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.malwarebytes.common.CommonApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (not served here): the token is a per-install id,
 * made on first use and kept in the app's own preferences.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = CommonApp.getAppContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
