/* Stand-in for the ad provider (plain replacement, not the provider's code): the compliance details of an app ad, as the ad server sends them. */
package com.qq.e.ads.nativ;

public class NativeUnifiedADAppMiitInfo {
    private final String appName;
    private final String authorName;
    private final String versionName;
    private final long packageSizeBytes;
    private final String privacyAgreement;
    private final String permissionsUrl;
    private final String descriptionUrl;

    public NativeUnifiedADAppMiitInfo(String appName, String authorName, String versionName, long packageSizeBytes,
                                      String privacyAgreement, String permissionsUrl, String descriptionUrl) {
        this.appName = appName;
        this.authorName = authorName;
        this.versionName = versionName;
        this.packageSizeBytes = packageSizeBytes;
        this.privacyAgreement = privacyAgreement;
        this.permissionsUrl = permissionsUrl;
        this.descriptionUrl = descriptionUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getPackageSizeBytes() {
        return packageSizeBytes;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }
}
