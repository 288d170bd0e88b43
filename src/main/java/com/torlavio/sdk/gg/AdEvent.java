/*
 * Names the four kinds of ad that AdInst.setup tags an instance with.
 */
package com.torlavio.sdk.gg;

public class AdEvent {

    public enum InstType {
        banner,
        inters,
        video,
        nativeInters
    }
}
