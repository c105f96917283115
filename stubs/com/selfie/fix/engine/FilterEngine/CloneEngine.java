// Stand-in for the native clone-stamp engine (com.selfie.fix.engine.FilterEngine), which no registry
// serves. Written from its caller: it keeps the committed RGB image (3 bytes a pixel, row-major)
// and copies a disc of it onto another place of a buffer, with a soft edge when asked.
package com.selfie.fix.engine.FilterEngine;

public class CloneEngine {
    private byte[] image;
    private int width, height;

    public void init() {
        image = null;
        width = 0;
        height = 0;
    }

    /** Keeps the buffer itself (not a copy): later writes into it are what gets cloned. */
    public void setImage(byte[] rgb, int w, int h) {
        image = rgb;
        width = w;
        height = h;
    }

    /** Copies the disc of radius r at (sx, sy) of the kept image into dst at (tx, ty). */
    public void cloneRegion(byte[] dst, int sx, int sy, int tx, int ty, int r, boolean smooth) {
        if (image == null || r <= 0) return;
        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                double d = Math.hypot(dx, dy) / r;
                if (d > 1) continue;
                int x = sx + dx, y = sy + dy, u = tx + dx, v = ty + dy;
                if (x < 0 || y < 0 || x >= width || y >= height || u < 0 || v < 0 || u >= width || v >= height) continue;
                // the soft edge fades over the outer third of the disc
                double a = smooth ? Math.min(1, (1 - d) * 3) : 1;
                int from = 3 * (y * width + x), to = 3 * (v * width + u);
                for (int c = 0; c < 3; c++)
                    dst[to + c] = (byte) Math.round((image[from + c] & 255) * a + (dst[to + c] & 255) * (1 - a));
            }
        }
    }
}
