/*
 * Collects a URL, a size and a callback for one image request and hands them to an ImageLoadTask.
 * build starts the load without a view, and into also binds an ImageView. Width and height stay 0
 * unless they are set. Each call to build or into makes a new task from the current values, so one
 * builder can start several loads.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.widget.ImageView;

public class ImageRequestBuilder {
    private final ImageTarget imageTarget;
    private String url;
    private int width;
    private int height;
    private final Context context;
    private ImageCallback callback;

    /**
     * Package-private, so only code in this package can create builders.
     */
    ImageRequestBuilder(Context context, ImageTarget target) {
        this.context = context;
        this.imageTarget = target;
    }

    public Marker build() {
        ImageLoadTask task = new ImageLoadTask(context, url, width, height, imageTarget);
        task.setCallback(this.callback);
        return task.load();
    }

    public Marker into(ImageView target) {
        ImageLoadTask task = new ImageLoadTask(context, url, width, height, imageTarget);
        task.setImageView(target);
        task.setCallback(this.callback);
        return task.load();
    }

    public ImageRequestBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageRequestBuilder setCallback(ImageCallback callback) {
        this.callback = callback;
        return this;
    }

    public ImageRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageRequestBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
