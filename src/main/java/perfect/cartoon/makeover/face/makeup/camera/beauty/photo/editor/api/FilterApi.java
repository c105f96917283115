package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api;

import g.d0;
import g.w;

import j.y.e_2;
import j.y.i_2;
import j.y.j_2;
import j.y.m;
import j.y.o;
import j.y.v;

import java.util.Map;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotGroup;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ImageId;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ImageIdAndFilter;

/**
 * Relative paths resolve against the RetrofitClient base URL, except for the full-URL group fetch.
 */
public interface FilterApi {

    @e_2
    j.b_2<Map<String, ArtBotGroup>> fetchFilterGroups(@v String fullUrl);

    /**
     * Multipart upload; the part's field name must be "file" on the server.
     */
    @j_2
    @m("/upload")
    j.b_2<ImageId> uploadImage(@o w.b_2 image);

    /**
     * The body is serialized by the converter set on the client, and the response is left raw for
     * the caller to read.
     */
    @i_2({"Content-Type: application/json"})
    @m("/transform")
    j.b_2<d0> transformImage(@j.y.a_2 ImageIdAndFilter imageIdAndFilter);
}
