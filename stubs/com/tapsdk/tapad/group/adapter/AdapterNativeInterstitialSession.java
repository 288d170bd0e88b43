/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): a native ad shown full-screen as interstitial. */
package com.tapsdk.tapad.group.adapter;

public interface AdapterNativeInterstitialSession extends AdapterNativeFullscreenSession {
}
