package com.selfie.fix.engine.FilterEngine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloneEngineTest {

    @Test
    public void sourceDiscIsCopiedOntoTheTargetOnly() {
        int w = 60, h = 40;
        byte[] image = new byte[w * h * 3];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) image[3 * (y * w + x)] = (byte) (x < 20 ? 200 : 10);
        byte[] out = image.clone();
        CloneEngine engine = new CloneEngine();
        engine.init();
        engine.setImage(image, w, h);
        engine.cloneRegion(out, 10, 20, 45, 20, 6, true);
        assertEquals(200, out[3 * (20 * w + 45)] & 255);      // target centre takes the source
        assertEquals(10, out[3 * (20 * w + 52)] & 255);       // just outside the disc: untouched
        assertEquals(10, out[3 * (10 * w + 45)] & 255);
        int edge = out[3 * (20 * w + 50)] & 255;               // soft edge: between the two
        assertEquals(true, edge > 10 && edge < 200);
    }
}
