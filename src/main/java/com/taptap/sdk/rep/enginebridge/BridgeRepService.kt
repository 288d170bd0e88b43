package com.taptap.sdk.rep.enginebridge

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.rep.TapTapRep

/**
 * Rep service of the engine bridge: the engine's callback hears each open result as JSON.
 */
class BridgeRepService {

    fun open(openUrl: String, callback: EngineBridgeCallback) {
        TapTapRep.open(openUrl, OpenResultCallback(callback))
    }
}
