/*
 * Stand-in for the channel's real-name and anti-addiction service (the real one is not here). It
 * keeps, in the app's preferences, which users have registered their real name; a query answers
 * for a signed-in user whether they have, and is refused when nobody is signed in.
 */
package com.taptap.stub.compliance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class ComplianceService {

    public static final String STATUS_VERIFIED = "verified";
    public static final String STATUS_UNVERIFIED = "unverified";
    public static final String STATUS_REFUSED = "refused";

    private static final String PREFS = "stub_compliance";
    private static final String KEY_VERIFIED = "verified";

    private final SharedPreferences prefs;

    public ComplianceService(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the user's real name as registered; false when no user is given. */
    public boolean register(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        Set<String> verified = new HashSet<>(prefs.getStringSet(KEY_VERIFIED, new HashSet<String>()));
        verified.add(userId);
        prefs.edit().putStringSet(KEY_VERIFIED, verified).apply();
        return true;
    }

    /** One of the STATUS_* answers for the user; refused without a user. */
    public String query(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return STATUS_REFUSED;
        }
        return prefs.getStringSet(KEY_VERIFIED, new HashSet<String>()).contains(userId)
                ? STATUS_VERIFIED : STATUS_UNVERIFIED;
    }
}
