// Stand-in for the native makeup engine's eye-template buffer (com.selfix.MakeupEngine), which no
// registry serves. Written from its callers: one 8-bit template mask (by the address of a Mat the
// caller keeps alive) and its geometry in template pixels, read by MakeupEngine's eye makeup:
// origin (+ offset) is the template point put on the eye's outer corner, size.x the template
// length that spans the eye from outer to inner corner, scale (percent, 0 = 100) stretches it
// along and across the eye; index is the slot (0 or 1).
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class MakeupBuffer {
    public long maskAddress;
    public int width;
    public int height;
    public final Point size = new Point();
    public final Point scale = new Point();
    public final Point offset = new Point();
    public final Point origin = new Point();
    public int index;
}
