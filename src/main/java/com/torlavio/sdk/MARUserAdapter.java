package com.torlavio.sdk;

/**
 * The user plug-in: the sign-in calls that the game makes on the plug-in MARSDK holds.
 */
public abstract class MARUserAdapter {

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void realNameRegister();

    public abstract void queryAntiAddiction();

    public abstract boolean isSupportMethod(String method);

    public abstract void gotoMoreGame();

    public abstract void openMoment();

    public abstract void updateApk();
}
