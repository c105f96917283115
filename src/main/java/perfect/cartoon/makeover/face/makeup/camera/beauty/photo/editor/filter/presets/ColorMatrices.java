package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

/**
 * Colour matrices for GPUImageColorMatrixFilter. The shader multiplies the pixel (r, g, b, a) by
 * the matrix, so output channel k is the dot product of the pixel with entries 4k..4k+3; alpha is
 * 1 for photos, so the fourth entry adds a constant.
 */
final class ColorMatrices {

    /**
     * These weights sum to 1, so each row of the saturation part sums to 1 and grey pixels stay
     * grey.
     */
    private static final float[] LUMA = {0.299f, 0.587f, 0.114f};

    /**
     * saturation 1 and contrast 1 keep the colours (0 saturation is grey, contrast turns about
     * mid-grey); brightness is added to every channel; red, green and blue then scale each
     * channel (a warm cast raises red and lowers blue).
     */
    static float[] of(float saturation, float contrast, float brightness, float red, float green, float blue) {
        float[] gains = {red, green, blue};
        float[] m = new float[16];
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < 3; i++) {
                // At saturation 0 each row is LUMA. Above 1, the off-diagonal weights turn
                // negative, pushing colours away from grey.
                float s = (1f - saturation) * LUMA[i] + (i == k ? saturation : 0f);
                m[4 * k + i] = gains[k] * contrast * s;
            }
            // Contrast turns about 0.5 because channels are 0..1 in the shader. For example,
            // contrast 1.2 adds -0.1, so 0.5 stays 0.5 and 1 becomes 1.1.
            m[4 * k + 3] = gains[k] * (0.5f * (1f - contrast) + brightness);
        }
        // The alpha row copies alpha; entries 12..14 stay 0.
        m[15] = 1f;
        return m;
    }
}
