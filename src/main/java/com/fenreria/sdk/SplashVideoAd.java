package com.fenreria.sdk;

import annotation.FieldId;

/**
 * Splash ad holding a video; it can never be closed by the user.
 */
public class SplashVideoAd extends AdObject {

    @FieldId(id = 6)
    private AdModels.VideoInfo video;

    protected SplashVideoAd() {
        super(null);
    }

    /**
     * Always returns null; the annotated field is not read here.
     */
    public AdModels.VideoInfo getVideo() {
        return null;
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
