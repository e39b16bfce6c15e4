/*
 * Decodes an image file at a requested size and displays the decoded result in an ImageView.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

interface ImageTarget {

    Object decode(Context context, File file, int width, int height);

    void display(ImageView imageView, Object data);
}
