package androidx.percentlayout.widget;

/**
 * Stand-in for androidx percentlayout, which no registry serves here: the percent sizes of one
 * child of a {@link PercentRelativeLayout}.
 */
public class PercentLayoutHelper {

    /** Sizes as fractions of the parent's size (0.4 = 40%); a negative value means "not set". */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float bottomMarginPercent = -1f;
    }
}
