package com.braunster.tutorialview.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the TutorialView library, which no registry serves: one step of a tutorial (the
 * view to highlight, its texts, colours and modes), made by {@link TutorialBuilder} and carried
 * to the TutorialActivity in its intent.
 */
public class Tutorial implements Parcelable {

    public static final int HIGHLIGHT_CIRCLE = 3;
    public static final int DISMISS_ON_TOUCH = 2;
    public static final int DISMISSIBLE = 2;

    /** The step's values by name; read by the TutorialActivity. */
    public final Bundle values;

    Tutorial(Bundle values) {
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel source) {
            return new Tutorial(source.readBundle(Tutorial.class.getClassLoader()));
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };
}
