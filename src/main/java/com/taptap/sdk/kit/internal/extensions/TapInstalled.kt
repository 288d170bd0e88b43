package com.taptap.sdk.kit.internal.extensions

import android.content.pm.PackageManager
import com.taptap.sdk.kit.internal.TapTapKit

/** Package name of the TapTap client app. */
private const val TAP_PACKAGE = "com.taptap"

/**
 * True when the TapTap client app is installed. Apps targeting API 30+ need the package in the
 * manifest's <queries> to see it.
 */
fun isTapInstalled(): Boolean = try {
    TapTapKit.getContext().packageManager.getPackageInfo(TAP_PACKAGE, 0)
    true
} catch (_: PackageManager.NameNotFoundException) {
    false
}
