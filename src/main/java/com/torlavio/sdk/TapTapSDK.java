package com.torlavio.sdk;
// TEMP SHIM (helper ads work copy only)
public class TapTapSDK {
    private static final TapTapSDK i = new TapTapSDK();
    public static TapTapSDK getInstance() { return i; }
    public void initTap() {}
    public void login() {}
    public void logout() {}
    public void realNameRegister() {}
    public void queryAntiAddiction() {}
    public void openReview() {}
    public void opneRep(SDKParams p) {}
    public void updataApk() {}
}
