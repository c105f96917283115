package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse picker library, which no registry serves: where a photo taken with the
 * camera is stored (public Pictures folder or the app's own) and the FileProvider authority that
 * shares it with the camera app.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
