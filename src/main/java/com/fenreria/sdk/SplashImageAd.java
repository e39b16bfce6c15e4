/*
 * Splash ad with one field, bound to asset id 4, that holds its images; toString reports it under
 * the name SplashImageAdObject.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;

/**
 * Splash ad holding images.
 */
public class SplashImageAd extends AdObject {

    @FieldId(id = 4)
    private AdData.AssetImages images;

    protected SplashImageAd() {
        super(null);
    }

    public AdData.AssetImages getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "SplashImageAdObject(images=" + getImages() + ")";
    }
}
