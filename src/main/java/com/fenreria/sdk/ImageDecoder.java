/*
 * Wraps a NativeImageDecoder opened on an image file and passes frame, size and format queries
 * through to it. Each call that touches the decoder is synchronized on this object, so calls from
 * different threads run one at a time. release drops the decoder, and isReleased reports true
 * after that.
 */
package com.fenreria.sdk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class ImageDecoder {
    private NativeImageDecoder decoder = new NativeImageDecoder();

    ImageDecoder(String path) throws ImageDecodeException {
        File file = new File(path);

        try {
            FileInputStream is = new FileInputStream(file);
            int ret = this.decoder.open(is, (int) file.length());
            // An open result of 2 becomes an ImageDecodeException with code 2 once the stream is
            // closed; a missing file gives code 1 instead.
            if (ret == 2) {
                IoUtils.closeQuietly(is);
                throw new ImageDecodeException(2, "open error");
            }
        } catch (FileNotFoundException e) {
            throw new ImageDecodeException(1, e.getMessage());
        }
    }

    synchronized int getFrameCount() {
        return this.decoder.getFrameCount();
    }

    synchronized long addFrame(Bitmap bmp) {
        // Draws the current frame into the bitmap and then advances, so the duration returned
        // belongs to the frame that is now current, the next one to be drawn.
        this.decoder.drawFrame(bmp);
        this.decoder.advance();
        return this.decoder.getFrameDuration(this.decoder.getCurrentFrameIndex());
    }

    synchronized void replaceFrame(int frameIndex, Bitmap bmp) {
        this.decoder.seekToFrame(frameIndex);
        this.decoder.drawFrame(bmp);
    }

    synchronized int getWidth() {
        return this.decoder.getWidth();
    }

    synchronized int getCount() {
        // Reports the current frame index, which addFrame moves forward and replaceFrame sets.
        return this.decoder.getCurrentFrameIndex();
    }

    synchronized int getHeight() {
        return this.decoder.getHeight();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Frees the native decoder if the owner never called release.
            this.release();
        } finally {
            super.finalize();
        }

    }

    synchronized int getPixelFormat() {
        return this.decoder.getPixelFormat();
    }

    synchronized int getLoopCount() {
        return this.decoder.getLoopCount();
    }

    synchronized int getRepeat() {
        return this.decoder.getRepeat();
    }

    synchronized int getByteSize() {
        return this.decoder.getByteSize();
    }

    synchronized boolean isValid() {
        return this.decoder.isValid();
    }

    synchronized boolean isReleased() {
        return this.decoder == null;
    }

    synchronized void release() {
        // A second call, such as finalize after an explicit release, finds nothing to release.
        if (this.decoder == null) {
            return;
        }
        this.decoder.recycle();
        this.decoder = null;
    }

    synchronized boolean clear() {
        this.decoder.reset();
        return true;
    }


    synchronized long getDuration() {
        return 0L;
    }

    synchronized void flush() {
    }
}
