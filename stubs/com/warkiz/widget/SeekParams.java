package com.warkiz.widget;

/** Stand-in for the IndicatorSeekBar library, which no registry serves: one progress report. */
public class SeekParams {
    /**
     * Matisse's SeekParams also carries progressFloat, thumbPosition and tickText.
     */
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
