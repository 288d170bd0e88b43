package com.tapsdk.tapad.lib_gdtadapter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The bidding notices the provider's sendWinNotification / sendLossNotification take.
 */
public final class Utils {

    private Utils() {
    }

    /** A win: the price this ad won at and the second-highest bid. */
    public static Map<String, Object> getWinMap(long secondPrice, long winPrice) {
        Map<String, Object> map = new HashMap<>();
        map.put("winPrice", winPrice);
        map.put("secondPrice", secondPrice);
        return map;
    }

    /** A loss: the price that won, why this ad lost, and who won. */
    public static Map<String, Object> getLossMap(long price, String reason, String bidder) {
        Map<String, Object> map = new HashMap<>();
        map.put("winPrice", price);
        map.put("lossReason", reason);
        map.put("winBidder", bidder);
        return map;
    }
}
