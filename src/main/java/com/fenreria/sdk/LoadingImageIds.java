/*
 * Holds a mutable static drawable resource id, initially R.drawable.ad_loading.
 */
package com.fenreria.sdk;

public abstract class LoadingImageIds {
    public static int imageResId = R.drawable.ad_loading;
}
