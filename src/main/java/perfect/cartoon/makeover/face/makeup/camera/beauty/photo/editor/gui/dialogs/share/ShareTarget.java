/*
 * Holds a share destination's label, package name and icon resource, fixed at construction, plus a
 * view id and installed flag set later. isInstalled asks the PackageManager for the package and
 * treats NameNotFoundException as not installed.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialogs.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * An app the picture can be shared to: label, package, icon; and for the fixed tiles the id of
 * their view.
 */
class ShareTarget {
    private final String label;
    private final String packageName;
    private final int iconRes;
    /**
     * Stays 0 until setViewId is called, so targets not given a fixed tile keep 0.
     */
    private int viewId;
    private boolean installed;

    ShareTarget(String label, String packageName, int iconRes) {
        this.label = label;
        this.packageName = packageName;
        this.iconRes = iconRes;
    }

    static boolean isInstalled(String packageName, Context context) {
        try {
            // Flags 0 request only basic package info; the result is discarded, since only whether
            // the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    String getLabel() {
        return label;
    }

    String getPackageName() {
        return packageName;
    }

    int getIconRes() {
        return iconRes;
    }

    void setViewId(int viewId) {
        this.viewId = viewId;
    }

    int getViewId() {
        return viewId;
    }

    void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
