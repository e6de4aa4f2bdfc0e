package com.solrotra.hjtsupervise.util;

/**
 * Rotation of NV21 (YUV420 semi-planar) camera frames.
 */
public class YUVImageUtil {

    /**
     * Rotates a width x height NV21 frame by 270 degrees clockwise (90 counter-clockwise). The
     * result is height x width: the Y plane first, then the interleaved V/U pairs, each pair kept
     * together.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        // Y: output row r is source column (width - 1 - r), read from top to bottom.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = data[y * width + x];
            }
        }
        // UV: the same rotation on a (width / 2) x (height / 2) grid of two-byte pairs.
        int frameSize = width * height;
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = data[frameSize + y * width + x];
                out[i++] = data[frameSize + y * width + x + 1];
            }
        }
        return out;
    }
}
