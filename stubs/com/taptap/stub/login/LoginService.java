/*
 * Stand-in for the channel's sign-in service (the real one is not here). It asks the player in a
 * plain dialog; "Sign in" signs in the account of this install (made once, kept in the app's
 * preferences) and answers a user id of that account for the client id; "Cancel" or backing out
 * reports a cancel. Without a client id or token the login fails at once.
 */
package com.taptap.stub.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class LoginService {

    public interface Callback {
        void onSuccess(String userId);

        void onCancel();

        void onError(String message);
    }

    private static final String PREFS = "stub_signin";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_SESSION = "session";

    private final SharedPreferences prefs;
    private final String clientId;
    private final String clientToken;

    public LoginService(Context context, String clientId, String clientToken) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.clientId = clientId;
        this.clientToken = clientToken;
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public String getCurrentUser() {
        return prefs.getString(KEY_SESSION, null);
    }

    public void login(Activity activity, final Callback callback) {
        if (TextUtils.isEmpty(clientId)) {
            callback.onError("client id missing");
            return;
        }
        if (TextUtils.isEmpty(clientToken)) {
            callback.onError("client token missing");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onError("no activity to sign in from");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setMessage("Sign in to " + clientId + "?")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userId = userIdFor(account());
                        prefs.edit().putString(KEY_SESSION, userId).apply();
                        callback.onSuccess(userId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void logout() {
        prefs.edit().remove(KEY_SESSION).apply();
    }

    private String account() {
        String account = prefs.getString(KEY_ACCOUNT, null);
        if (account == null) {
            account = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ACCOUNT, account).apply();
        }
        return account;
    }

    /** The account's id as this client sees it: the first 16 hex digits of SHA-256(client:account). */
    private String userIdFor(String account) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((clientId + ":" + account).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                id.append(String.format("%02x", hash[i]));
            }
            return id.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
