/*
 * Holds the settings for one tutorial step: target view, text, title, padding, corner radius and
 * display modes. TutorialHelper reads it through its getters when building each step. Only
 * dismissible and highlighted can change after construction.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.view.View;

public class TutorialItem {
    private String text;
    private String title;
    private View targetView;
    private int radius;
    private boolean dismissOnTouch = false;
    private boolean highlighted = false;
    private boolean dismissible = false;

    private boolean centered = false;
    /**
     * Gravity defaults to 1 and offsets to 0; TutorialHelper reads them only when centered is
     * true.
     */
    private int gravityX = 1;
    private int gravityY = 1;
    private int padding;
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Delegates with radius -1, so the item gets the default radius of 30.
     */
    public TutorialItem(final View targetView, final String text, final String title, final int padding, boolean dismissOnTouch) {
        this(targetView, text, title, padding, -1, dismissOnTouch);
    }

    public String getTitle() {
        return title;
    }

    public int getRadius() {
        return radius;
    }

    public int getPadding() {
        return padding;
    }

    public View getTargetView() {
        return targetView;
    }

    public String getText() {
        return text;
    }

    public int getGravityX() {
        return gravityX;
    }

    public int getGravityY() {
        return gravityY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isCentered() {
        return centered;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isDismissOnTouch() {
        return dismissOnTouch;
    }

    /**
     * A radius of -1 stands for the default 30; any other value, including 0 or other negatives,
     * is kept as given. Highlighting starts off whatever the caller wants; setCircle turns it on.
     */
    public TutorialItem(final View targetView, final String text, final String title, final int padding, int radius, boolean dismissOnTouch) {
        this.targetView = targetView;
        this.text = text;
        this.title = title;
        this.padding = padding;
        if (radius == -1) {
            this.radius = 30;
        } else {
            this.radius = radius;
        }
        this.dismissOnTouch = dismissOnTouch;
        this.highlighted = false;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * A circle item has its target highlighted.
     */
    public void setCircle(boolean circle) {
        this.highlighted = circle;
    }
}
