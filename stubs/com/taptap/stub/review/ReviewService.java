/*
 * Stand-in for the channel's review page (the real one is not here): opens the review page of the
 * app for the client id as an ACTION_VIEW intent on a review:// uri.
 */
package com.taptap.stub.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ReviewService {

    private final String clientId;

    public ReviewService(String clientId) {
        this.clientId = clientId;
    }

    /** Starts the review page; false when there is no activity, no client id or nothing to show it. */
    public boolean open(Activity activity) {
        if (activity == null || TextUtils.isEmpty(clientId)) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("review").authority("app")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("package", activity.getPackageName())
                .build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
