// Stand-in for the native makeup engine's eyebrow-template anchors (com.selfix.MakeupEngine), which
// no registry serves. Written from its caller: three points in template pixels that
// MakeupEngine.applyEyebrow maps onto a brow: corner -> the brow's outer tail, center -> its arch,
// hotSpot -> its inner head.
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class AnchorPoints {
    public final Point corner = new Point();
    public final Point center = new Point();
    public final Point hotSpot = new Point();
}
