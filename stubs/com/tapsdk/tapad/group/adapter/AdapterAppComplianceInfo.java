/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): the details an app ad must show before a download. */
package com.tapsdk.tapad.group.adapter;

public final class AdapterAppComplianceInfo {
    public static final AdapterAppComplianceInfo EMPTY = new AdapterAppComplianceInfo("", "", "", "", "", "", "");

    private final String appName;
    private final String versionName;
    private final String developerName;
    private final String privacyUrl;
    private final String descriptionUrl;
    private final String permissionsUrl;
    private final String filingNumber;

    public AdapterAppComplianceInfo(String appName, String versionName, String developerName, String privacyUrl,
                                    String descriptionUrl, String permissionsUrl, String filingNumber) {
        this.appName = appName;
        this.versionName = versionName;
        this.developerName = developerName;
        this.privacyUrl = privacyUrl;
        this.descriptionUrl = descriptionUrl;
        this.permissionsUrl = permissionsUrl;
        this.filingNumber = filingNumber;
    }

    public String getAppName() {
        return appName;
    }
}
