/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): where a session reports its ad's events to the host; the host overrides what it listens to. */
package com.tapsdk.tapad.group.adapter;

import android.view.View;

public interface AdapterAdEventSink {
    /** Hears nothing: the sink of a session the host has not given one. */
    AdapterAdEventSink NONE = new AdapterAdEventSink() {
    };

    default void onShow(View view) {
    }

    default void onClick(View view) {
    }

    default void onRenderFailure(View view, int code, String message) {
    }

    default void onViewAcquired(View view) {
    }

    default void onDownloadStart(long totalBytes, String appName, String fileName) {
    }

    default void onDownloadProgress(long totalBytes, long receivedTotalBytes, long currentBytes, String appName,
                                    String fileName) {
    }

    default void onDownloadPause(long totalBytes, long receivedTotalBytes, long currentBytes, String appName,
                                 String fileName) {
    }

    default void onDownloadComplete(long totalBytes, long receivedTotalBytes, String appName, String fileName) {
    }

    default void onDownloadFailure(long totalBytes, long receivedTotalBytes, long currentBytes, String appName,
                                   String fileName, int code, String message) {
    }

    default void onInstalled(long totalBytes, String appName, String fileName) {
    }

    default void onVideoPrepared() {
    }

    default void onVideoStart() {
    }

    default void onVideoPause() {
    }

    default void onVideoResume() {
    }

    default void onVideoComplete(long durationMillis) {
    }

    default void onVideoFailure(int code, String message) {
    }
}
