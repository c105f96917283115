package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.BeautyTabItem;

/** BeautyTabItem picks a tool's tabs by the tool's ordinal, so each tool must get its own tabs. */
@RunWith(RobolectricTestRunner.class)
public class EffectTypeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertTabs(EffectType type, int first, int second) {
        assertEquals(type.name(), Arrays.asList(context.getString(first), context.getString(second)),
                BeautyTabItem.getTabTitles(context, type));
    }

    @Test
    public void eachToolGetsItsOwnTabs() {
        assertTabs(EffectType.BLEMISH, R.string.blemish_tab1, R.string.blemish_tab2);
        assertTabs(EffectType.BLUR, R.string.blur_tab1, R.string.blur_tab2);
        assertTabs(EffectType.LIP_COLOR, R.string.lip_color_tab1, R.string.lip_color_tab2);
        assertTabs(EffectType.EYE_COLOR, R.string.eye_color_tab1, R.string.eye_color_tab2);
        assertTabs(EffectType.EYE_LINER, R.string.eye_liner_tab1, R.string.eye_liner_tab2);
        assertTabs(EffectType.EYE_SHADOW, R.string.eye_shadow_tab1, R.string.eye_shadow_tab2);
        assertTabs(EffectType.EYE_BROW, R.string.eye_brow_tab1, R.string.eye_brow_tab2);
        assertTabs(EffectType.EYE_LASH, R.string.eye_lash_tab1, R.string.eye_lash_tab2);
        assertTabs(EffectType.STICKER, R.string.eye_sticker_tab1, R.string.eye_sticker_tab2);
        // The brush tools that can erase have an auto and a manual tab.
        for (EffectType type : new EffectType[]{EffectType.SMOOTH, EffectType.DETAILS_FILTER,
                EffectType.TEETH_WHITENING_MANUAL, EffectType.FACE_SKIN}) {
            assertTabs(type, R.string.str_auto, R.string.str_manual);
        }
    }

    @Test
    public void slidersAndCropHaveNoTabs() {
        for (EffectType type : new EffectType[]{EffectType.CROP, EffectType.BRIGHTNESS, EffectType.TEMPERATURE,
                EffectType.RESHAPE, EffectType.MAGIC}) {
            assertTrue(type.name(), BeautyTabItem.getTabTitles(context, type).isEmpty());
        }
    }
}
