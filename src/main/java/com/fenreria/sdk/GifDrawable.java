/*
 * Animates a GIF by decoding each next frame into one reused bitmap and rescheduling itself
 * through the drawable callback while it runs. start and stop switch the loop on and off, and draw
 * always paints whichever frame was decoded last.
 */
package com.fenreria.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * An animated GIF: frames come from ImageDecoder and advance after each frame's duration while
 * started.
 */
public class GifDrawable extends Drawable implements Animatable, Runnable {
    private final ImageDecoder decoder;
    /**
     * Every addFrame call overwrites this bitmap in place, so draw never allocates.
     */
    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long nextFrameDelay;
    private boolean running;

    public GifDrawable(File file) throws IOException {
        decoder = new ImageDecoder(file.getPath());
        frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame is decoded here, so the drawable has content before start, and start
        // waits out this frame's duration before advancing.
        nextFrameDelay = decoder.addFrame(frame);
    }

    @Override
    public void start() {
        // The guard stops a second start from queuing a second frame loop.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + nextFrameDelay);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        nextFrameDelay = decoder.addFrame(frame);
        invalidateSelf();
        // The next frame is queued only while running. stop also unschedules, so a pending frame
        // does not fire after it.
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + nextFrameDelay);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // ARGB_8888 frames may contain transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
