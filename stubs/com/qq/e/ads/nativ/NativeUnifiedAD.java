/* Stand-in for the ad provider (plain replacement, not the provider's code): loads native ads for a placement.
 * The ad server is an in-memory stock per placement id (filled by stock); a load takes up to the asked
 * number of ads from it and answers on the main looper, like a network reply. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;

import com.qq.e.comm.util.AdError;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedAD {
    public static final int ERROR_BAD_REQUEST = 4001;
    public static final int ERROR_NO_AD = 5004;
    private static final Map<String, Deque<NativeUnifiedADData>> STOCK = new HashMap<>();

    private final Handler handler;
    private final String placementId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String placementId, NativeADUnifiedListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Stand-in only: the ad server receives these ads for the placement. */
    public static synchronized void stock(String placementId, NativeUnifiedADData... ads) {
        Deque<NativeUnifiedADData> queue = STOCK.get(placementId);
        if (queue == null) {
            queue = new ArrayDeque<>();
            STOCK.put(placementId, queue);
        }
        Collections.addAll(queue, ads);
    }

    private static synchronized List<NativeUnifiedADData> take(String placementId, int count) {
        List<NativeUnifiedADData> ads = new ArrayList<>();
        Deque<NativeUnifiedADData> queue = STOCK.get(placementId);
        while (queue != null && !queue.isEmpty() && ads.size() < count) {
            ads.add(queue.poll());
        }
        return ads;
    }

    public void loadData(int count) {
        handler.post(() -> {
            if (placementId == null || !placementId.matches("[0-9]+") || count < 1) {
                listener.onNoAD(new AdError(ERROR_BAD_REQUEST, "bad placement id or count"));
                return;
            }
            List<NativeUnifiedADData> ads = take(placementId, count);
            if (ads.isEmpty()) {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no ad for placement " + placementId));
                return;
            }
            for (NativeUnifiedADData ad : ads) {
                ad.onLoaded();
            }
            listener.onADLoaded(ads);
        });
    }
}
