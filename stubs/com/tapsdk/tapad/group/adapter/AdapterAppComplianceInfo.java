/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): the details an app ad must show before a download. */
package com.tapsdk.tapad.group.adapter;

public final class AdapterAppComplianceInfo {
    public static final AdapterAppComplianceInfo EMPTY = new AdapterAppComplianceInfo("", "", "", "", "", "", "");

    private final String appName;

    public AdapterAppComplianceInfo(String appName, String versionName, String developerName, String privacyUrl,
                                    String descriptionUrl, String permissionsUrl, String filingNumber) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
