/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): the host's copy of a provider's extra fields. */
package com.tapsdk.tapad.group.adapter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AdapterAdMetadata {
    private AdapterAdMetadata() {
    }

    /** A read-only copy without null keys or values; no fields give an empty map. */
    public static Map<String, Object> fromProvider(Map<String, ?> providerInfo) {
        if (providerInfo == null || providerInfo.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Object> metadata = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : providerInfo.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                metadata.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(metadata);
    }
}
