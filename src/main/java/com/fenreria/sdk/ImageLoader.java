/*
 * Builds image requests that pair a Context with a strategy for decoding and display. asBitmap and
 * asDrawable each hand an ImageRequestBuilder a new target plus the loader's width and height, and
 * load is the drawable path with a URL set. Each target's display casts to the type its own decode
 * returns, so the two are used as a pair.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageLoader {

    private final Context context;

    private int width;

    private int height;


    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Decodes any file as a scaled Bitmap and shows it with setImageBitmap, with no GIF handling.
     */
    private static class BitmapTarget implements ImageTarget {

        @Override
        public void display(ImageView imageView, Object image) {
            showBitmap(imageView, (Bitmap) image);
        }

        public void showBitmap(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public Bitmap decode(Context context, File imageFile, int requestWidth, int requestHeight) {
            return BitmapDecoder.decodeBitmap(context, Uri.fromFile(imageFile), requestWidth, requestHeight);
        }
    }

    /**
     * Sniffs the file header so that GIF files become an animated GifDrawable and everything else
     * becomes a BitmapDrawable.
     */
    private static class DrawableTarget implements ImageTarget {
        /**
         * Reads the first 10 bytes and checks the GIF signature in the first three; any read
         * error, or a file shorter than 10 bytes, counts as not a GIF.
         */
        private static boolean isGif(File imageFile) {
            byte[] data = new byte[10];
            FileInputStream fis = null;
            int bytes = 0;
            try {
                fis = new FileInputStream(imageFile);
                bytes = fis.read(data);
                fis.close();
            } catch (Exception e) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return false;
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if(bytes == data.length) {
                if(data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void display(ImageView imageView, Object image) {
            showDrawable(imageView, (Drawable) image);
        }

        /**
         * Animation starts only after the drawable is attached to the view.
         */
        public void showDrawable(ImageView imageView, Drawable drawable) {
            imageView.setImageDrawable(drawable);

            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).start();
            }
        }

        @Override
        public Drawable decode(Context context, File imageFile, int requestWidth, int requestHeight) {
            // A GIF that fails to open yields null rather than falling back to bitmap decoding.
            if (isGif(imageFile)) {
                try {
                    return new GifDrawable(imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Non-GIF files get a BitmapDrawable bound to the app resources, or null when the
            // decoder returns null.
            Bitmap bitmap = BitmapDecoder.decodeBitmap(context, Uri.fromFile(imageFile), requestWidth, requestHeight);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }

            return null;
        }
    }


    public ImageRequestBuilder asBitmap() {
        return new ImageRequestBuilder(context, new BitmapTarget())
                .setWidth(width)
                .setHeight(height);
    }

    public ImageRequestBuilder asDrawable() {
        return new ImageRequestBuilder(context, new DrawableTarget())
                .setWidth(width)
                .setHeight(height);
    }

    /**
     * Defaults to the drawable target, so GIF URLs animate.
     */
    public ImageRequestBuilder load(String url) {
        return asDrawable().setUrl(url);
    }
}
