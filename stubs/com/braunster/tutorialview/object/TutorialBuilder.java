package com.braunster.tutorialview.object;

import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the TutorialView library (the app's variant of it), which no registry serves:
 * builds one {@link Tutorial}. Sizes (padding, radius, offsets) are in dp.
 */
public class TutorialBuilder {

    /** The side of the screen the explanation and its buttons are aligned to. */
    public enum InfoPosition { LEFT, RIGHT }

    private final Bundle values = new Bundle();

    public TutorialBuilder setInfoText(String text) {
        values.putString("text", text);
        return this;
    }

    public TutorialBuilder setTitle(String title) {
        values.putString("title", title);
        return this;
    }

    /** Remembers where the view is on screen now, and the room to leave around it. */
    public TutorialBuilder setViewToSurround(View view, int padding) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        values.putIntArray("bounds", new int[] {location[0], location[1], view.getWidth(), view.getHeight()});
        values.putInt("padding", padding);
        return this;
    }

    public TutorialBuilder setTutorialBackgroundColor(int color) {
        values.putInt("backgroundColor", color);
        return this;
    }

    public TutorialBuilder setTutorialTextColor(int color) {
        values.putInt("textColor", color);
        return this;
    }

    /** Corner radius of the highlight around the view. */
    public TutorialBuilder setRadius(int radius) {
        values.putInt("radius", radius);
        return this;
    }

    public TutorialBuilder setInfoPosition(InfoPosition position) {
        values.putString("infoPosition", position.name());
        return this;
    }

    public TutorialBuilder setAnimationDuration(long duration) {
        values.putLong("duration", duration);
        return this;
    }

    public TutorialBuilder setInfoOffsetX(float offsetX) {
        values.putFloat("offsetX", offsetX);
        values.putBoolean("centered", true);
        return this;
    }

    public TutorialBuilder setInfoOffsetY(float offsetY) {
        values.putFloat("offsetY", offsetY);
        values.putBoolean("centered", true);
        return this;
    }

    /** Where the explanation sits across the screen: 0 start, 1 centre, 2 end. */
    public TutorialBuilder setInfoGravityX(int gravity) {
        values.putInt("gravityX", gravity);
        values.putBoolean("centered", true);
        return this;
    }

    /** Where the explanation sits down the screen: 0 top, 1 centre, 2 bottom. */
    public TutorialBuilder setInfoGravityY(int gravity) {
        values.putInt("gravityY", gravity);
        values.putBoolean("centered", true);
        return this;
    }

    /** {@link Tutorial#HIGHLIGHT_CIRCLE}: a circle around the view instead of a rounded box. */
    public TutorialBuilder setHighlightMode(int mode) {
        values.putInt("highlight", mode);
        return this;
    }

    /** {@link Tutorial#DISMISS_ON_TOUCH}: a touch anywhere ends the step like its button. */
    public TutorialBuilder setDismissOnTouchMode(int mode) {
        values.putInt("dismissOnTouch", mode);
        return this;
    }

    /** {@link Tutorial#DISMISSIBLE}: the back key closes the tutorial without a result. */
    public TutorialBuilder setDismissibleMode(int mode) {
        values.putInt("dismissible", mode);
        return this;
    }

    public TutorialBuilder setGotItText(String text) {
        values.putString("gotIt", text);
        return this;
    }

    public TutorialBuilder setSkipText(String text) {
        values.putString("skip", text);
        return this;
    }

    public Tutorial build() {
        return new Tutorial(new Bundle(values));
    }
}
