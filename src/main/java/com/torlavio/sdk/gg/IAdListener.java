package com.torlavio.sdk.gg;

/**
 * A listener the game may hand to the ad plug-in; results reach the game through MARSDK.
 */
public interface IAdListener {
}
