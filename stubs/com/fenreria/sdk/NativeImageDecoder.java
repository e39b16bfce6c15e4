// Stand-in for the native GIF decoder that ImageDecoder drives (no GIF decoding library is
// served): plain Java that reads the GIF header for size, frame count, frame delays and loop
// count, and gives the first frame through BitmapFactory for every frame.
package com.fenreria.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class NativeImageDecoder {
    private Bitmap firstFrame;
    private int width;
    private int height;
    private int loopCount = 1;
    private final List<Integer> delays = new ArrayList<>();
    private int index;

    /**
     * 0 when the stream holds a GIF, 2 when it does not.
     */
    int open(InputStream in, int length) {
        byte[] data;
        try {
            data = IoUtils.readBytes(in);
        } catch (IOException e) {
            return 2;
        } finally {
            IoUtils.closeQuietly(in);
        }
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return 2;
        }
        width = u16(data, 6);
        height = u16(data, 8);
        int pos = 13;
        if ((data[10] & 0x80) != 0) {
            pos += 3 << ((data[10] & 7) + 1);
        }
        int delay = 0;
        while (pos < data.length && data[pos] != 0x3B) {
            int block = data[pos] & 0xFF;
            if (block == 0x21 && pos + 1 < data.length) {
                int label = data[pos + 1] & 0xFF;
                if (label == 0xF9 && pos + 5 < data.length) {
                    delay = u16(data, pos + 4) * 10;
                } else if (label == 0xFF && pos + 16 < data.length && new String(data, pos + 3, 8).equals("NETSCAPE")) {
                    loopCount = u16(data, pos + 16);
                }
                pos = skipSubBlocks(data, pos + 2);
            } else if (block == 0x2C && pos + 9 < data.length) {
                int packed = data[pos + 9] & 0xFF;
                pos += 10;
                if ((packed & 0x80) != 0) {
                    pos += 3 << ((packed & 7) + 1);
                }
                delays.add(delay > 0 ? delay : 100);
                delay = 0;
                pos = skipSubBlocks(data, pos + 1);
            } else {
                break;
            }
        }
        firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        return firstFrame == null || delays.isEmpty() ? 2 : 0;
    }

    private static int u16(byte[] data, int pos) {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        while (pos < data.length && data[pos] != 0) {
            pos += (data[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    int getFrameCount() {
        return delays.size();
    }

    int getCurrentFrameIndex() {
        return index;
    }

    void drawFrame(Bitmap bitmap) {
        new Canvas(bitmap).drawBitmap(firstFrame, 0, 0, null);
    }

    void advance() {
        index = (index + 1) % delays.size();
    }

    long getFrameDuration(int frame) {
        return delays.get(frame);
    }

    void seekToFrame(int frame) {
        index = frame % delays.size();
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getPixelFormat() {
        return PixelFormat.RGBA_8888;
    }

    int getLoopCount() {
        return loopCount;
    }

    int getRepeat() {
        return loopCount;
    }

    int getByteSize() {
        return width * height * 4;
    }

    boolean isValid() {
        return firstFrame != null;
    }

    void recycle() {
        if (firstFrame != null) {
            firstFrame.recycle();
            firstFrame = null;
        }
    }

    void reset() {
        index = 0;
    }
}
