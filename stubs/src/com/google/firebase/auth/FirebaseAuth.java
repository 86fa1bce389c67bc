// Stand-in for the Firebase Auth SDK (not served here): one signed-in user per process, signed in
// with a custom token that names the uid; auth-state listeners are called on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Test hook: signs out and forgets every listener, without notifying anyone. */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as the uid the token carries: the "uid" of the JSON payload of a
     * "header.payload.signature" token (base64url), or the whole token when it has no dots.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        final String uid;
        try {
            uid = uidFromToken(token);
        } catch (Exception e) {
            Log.w(TAG, "signInWithCustomToken: bad token", e);
            return Tasks.forException(e);
        }
        final FirebaseUser user = new FirebaseUser(uid);
        currentUser = user;
        Log.d(TAG, "signed in as " + uid);
        notifyListeners();
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        if (currentUser == null) {
            return;
        }
        currentUser = null;
        Log.d(TAG, "signed out");
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before its turn is not called.
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    static String uidFromToken(String token) throws Exception {
        if (token == null || token.trim().isEmpty()) {
            throw new IllegalArgumentException("The custom token is empty");
        }
        token = token.trim();
        if (!token.contains(".")) {
            return token;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("The custom token has no payload");
        }
        // base64url without padding, as in a JWT; the plain alphabet and padding are taken too.
        String payload = parts[1].replace('+', '-').replace('/', '_').replace("=", "");
        byte[] json = Base64.getUrlDecoder().decode(payload);
        String uid = new JSONObject(new String(json, StandardCharsets.UTF_8)).optString("uid", "");
        if (uid.isEmpty()) {
            throw new IllegalArgumentException("The custom token names no uid");
        }
        return uid;
    }
}
