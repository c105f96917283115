/*
 * Declares the three HTTP calls of the filter server for Retrofit: fetch the filter catalogue,
 * upload a photo, and ask for a filtered version of an uploaded photo.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api;

import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.Map;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotGroup;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ImageId;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ImageIdAndFilter;

public interface FilterApi {

    @GET
    retrofit2.Call<Map<String, ArtBotGroup>> fetchFilterGroups(@Url String fullUrl);

    @Multipart
    @POST("/upload")
    retrofit2.Call<ImageId> uploadImage(@Part MultipartBody.Part image);

    /**
     * Returns the raw body, which may be an image or a JSON message.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/transform")
    retrofit2.Call<ResponseBody> transformImage(@retrofit2.http.Body ImageIdAndFilter imageIdAndFilter);
}
