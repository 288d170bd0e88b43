/*
 * Lists the game's ad calls, kind by kind. Many kinds pair a boolean get...Flag query with a show
 * call. Banner, big native, native banner, float icon, lucency and paster also have a hide call.
 * Of the show calls, only showBanner, showFloatIcon and showNativeLucency take arguments: an int
 * mode, or an x and y as doubles.
 */
package com.torlavio.sdk.gg;

/**
 * The ad plug-in: the ad calls that the game makes on the plug-in MARSDK holds.
 */
public interface IMgg {

    void setListener(IAdListener iAdListener);

    /**
     * Takes a method's name as plain text and answers with a boolean.
     */
    boolean isSupportMethod(String method);

    void showBanner(int mode);

    void hideBanner();

    boolean getIntersFlag();

    void showInters();

    boolean getIntersVideoFlag();

    void showIntersVideo();

    void showSplash();

    boolean getVideoFlag();

    void showVideo();

    boolean getBigNativeFlag();

    void showBigNative();

    void hideBigNative();

    void checkBigNative();

    boolean getNativeIntersFlag();

    void showNativeInters();

    void showNativeBanner();

    void hideNativeBanner();

    boolean getFloatIconFlag();

    void showFloatIcon(double x, double y);

    void hideFloatIcon();

    void showNativeLucency(double x, double y);

    void hideNativeLucency();

    boolean getNativeLucencyFlag();

    boolean getNativeSplashFlag();

    void showNativeSplash();

    void checkBannerNative();

    boolean getNavigatePasterFlag();

    void showNavigatePaster();

    void hideNavigatePaster();

    void reportNavigatePasterClick();
}
