/*
 * Returns a new ImageLoader on every call; nothing is kept between calls.
 */
package com.fenreria.sdk;

import android.content.Context;

public abstract class LoaderFactory {

    public static ImageLoader getImageLoader(Context context) {
        return new ImageLoader(context);
    }
}
