package com.lorradex.config;

import com.lorradex.api.BridgeApi;

/**
 * What the bridge is built with: the callback that hears its first ad load.
 */
public class InitConfig {
    private final BridgeApi.ProgressCallback progressCallback;

    public InitConfig(BridgeApi.ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public BridgeApi.ProgressCallback getProgressCallback() {
        return progressCallback;
    }
}
