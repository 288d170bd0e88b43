// Stand-in for the ad SDK: what the app lets the SDK read about the device. The stand-in reads
// nothing from the device, so these answers are only kept with the config.
package com.tapsdk.tapad.group;

public abstract class DirichletAdCustomController {

    public abstract boolean alist();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract String getDevImei();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract String getDevOaid();

    public abstract boolean isCanUseAndroidId();
}
