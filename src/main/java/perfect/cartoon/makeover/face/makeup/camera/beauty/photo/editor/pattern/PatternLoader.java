/*
 * Reads the pattern catalogue from the app's assets and builds, for one EffectType, a list of
 * PatternInfo objects, each carrying its MaskInfo entries. The whole file is read and parsed on
 * every call, and only the array under the type's name is used. JSON errors come out as an
 * IOException that names the file.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;

/**
 * The patterns a makeup tool offers, from assets/selfix/patterns.json: one list per tool, keyed by
 * the EffectType's name. File names in it are relative to assets/selfix/, as the tools read them.
 */
public final class PatternLoader {

    public static final String FILE = "selfix/patterns.json";

    private PatternLoader() {
    }

    /** The tool's patterns in file order; empty for a tool the file lists none for. */
    public static ArrayList<PatternInfo> load(Context context, EffectType type) throws IOException {
        ArrayList<PatternInfo> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(FILE)) {
            // A missing key gives a null array, which the loop condition turns into an empty list.
            JSONArray patterns = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray(type.name());
            for (int i = 0; patterns != null && i < patterns.length(); i++) {
                JSONObject p = patterns.getJSONObject(i);
                PatternInfo info = new PatternInfo();
                // optString yields an empty string for a missing key, so absent text fields do not
                // fail the load.
                info.setGuid(p.optString("guid"));
                info.setThumbnail(p.optString("thumbnail"));
                // A missing colour defaults to black; a string that Color.parseColor cannot read
                // throws IllegalArgumentException, which is not caught here.
                info.setDefaultColor(Color.parseColor(p.optString("defaultColor", "#000000")));
                // Unlike the other fields, masks is required: without it, getJSONArray throws and
                // the whole load fails.
                JSONArray masks = p.getJSONArray("masks");
                for (int j = 0; j < masks.length(); j++) {
                    JSONObject m = masks.getJSONObject(j);
                    MaskInfo mask = new MaskInfo();
                    mask.setMaskId(m.optString("maskId"));
                    mask.setMaskName(m.optString("maskName"));
                    mask.setMaskPath(m.optString("maskPath"));
                    mask.setIconUrl(m.optString("iconUrl"));
                    mask.setOriginPoint(point(m, "origin"));
                    mask.setSizePoint(point(m, "size"));
                    mask.setScalePoint(point(m, "scale"));
                    mask.setOffsetPoint(point(m, "offset"));
                    mask.setCornerPoint(point(m, "corner"));
                    mask.setCenterPoint(point(m, "center"));
                    mask.setHotPoint(point(m, "hot"));
                    info.getMaskInfoList().add(mask);
                }
                list.add(info);
            }
        } catch (JSONException e) {
            // Wrapped so that callers handle one checked exception type.
            throw new IOException(FILE + ": " + e.getMessage(), e);
        }
        return list;
    }

    /** [x, y], or 0,0 where the entry has none. */
    private static Point point(JSONObject m, String key) throws JSONException {
        JSONArray xy = m.optJSONArray(key);
        // A present array with fewer than two entries throws JSONException.
        return xy == null ? new Point() : new Point(xy.getInt(0), xy.getInt(1));
    }
}
