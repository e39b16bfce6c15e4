/*
 * Ad object that carries only a video component, tagged with field id 6, and that reports itself
 * as not closable; its constructor passes null to AdObject.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;

public class SplashVideoAd extends AdObject {

    @FieldId(id = 6)
    private AdData.VideoComponent video;

    protected SplashVideoAd() {
        super(null);
    }

    public AdData.VideoComponent getVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "SplashVideoAdObject(video=" + getVideo() + ")";
    }

    @Override
    public boolean isClosable() {
        return false;
    }
}
