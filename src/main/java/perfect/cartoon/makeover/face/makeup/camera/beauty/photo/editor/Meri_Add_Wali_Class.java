package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import android.content.Context;

/**
 * Stand-in for an ad service that shows no ad (no ad SDK is used). It keeps the calls the screens
 * make: ADD_Chalao() where an ad would show, ADD_Chalao_Counter() on each footer tap, which counts
 * the taps and reaches ADD_Chalao() every TAPS_PER_AD taps.
 */
public class Meri_Add_Wali_Class {
    static final int TAPS_PER_AD = 5;

    private int taps;
    private int shown;

    public Meri_Add_Wali_Class(Context context) {
    }

    /** Where an ad would show; this stand-in only counts and logs it. */
    public void ADD_Chalao() {
        shown++;
        timber.log.Timber.d("ad point reached (%d), no ad shown", shown);
    }

    public void ADD_Chalao_Counter() {
        // Pre-increment: taps 5, 10, 15 and so on reach ADD_Chalao(), and the first four do not.
        if (++taps % TAPS_PER_AD == 0) {
            ADD_Chalao();
        }
    }
}
