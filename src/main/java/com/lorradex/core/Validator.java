package com.lorradex.core;

import android.util.Base64;

import com.lorradex.state.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Checks what the game hands in to sign the user in. A check that passes establishes the session.
 */
public final class Validator {
    // 3 to 32 letters, digits, '_', '.', '@' or '-'.
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.@-]{3,32}");
    private static final int MIN_PASSWORD = 6;

    private Validator() {
    }

    // A well-formed user name and a password of at least six characters without whitespace.
    public static boolean validate(String username, String password) {
        if (username == null || !USERNAME.matcher(username).matches()
                || password == null || password.length() < MIN_PASSWORD) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        UserSession.getInstance().login(username, "password");
        return true;
    }

    // A token of three base64url parts (header.payload.signature) whose payload is JSON naming the
    // user in "sub" and, when it has "exp" (seconds), not yet expired. The signature is not
    // checked here: the key it was made with is the server's.
    public static boolean validate(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            return false;
        }
        String user;
        try {
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            user = payload.optString("sub", "");
            if (payload.has("exp") && payload.getLong("exp") * 1000L <= System.currentTimeMillis()) {
                return false;
            }
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
        if (user.isEmpty()) {
            return false;
        }
        UserSession.getInstance().login(user, "token");
        return true;
    }
}
