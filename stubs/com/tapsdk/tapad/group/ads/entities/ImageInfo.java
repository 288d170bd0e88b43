// Stand-in for the ad SDK: one image of a feed ad.
package com.tapsdk.tapad.group.ads.entities;

public class ImageInfo {
    public final String imageUrl;

    public ImageInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
