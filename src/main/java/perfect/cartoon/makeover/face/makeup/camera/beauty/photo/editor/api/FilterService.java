/*
 * Wraps the three filter-server calls in static helpers. Each helper builds a FilterApi from the
 * shared Retrofit client, logs the request and enqueues it asynchronously, so every result arrives
 * later through a small callback interface on the main thread. Loading the catalogue and uploading
 * report their own errors as toasts, while setFilter hands every outcome, including errors, to its
 * caller. uploadImage also touches app-wide state: on a failed upload it sets the image id stored
 * in App to an empty string. setFilter sends an image id, like the one an upload returns, together
 * with a filter id.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotGroup;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ImageId;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ImageIdAndFilter;

public class FilterService {

    /**
     * Invoked only for a successful reply whose body is not null.
     */
    public interface GroupsCallback {
        void onLoaded(Map<String, ArtBotGroup> groups);
    }

    public static void loadFilterGroups(Context context, final GroupsCallback callback) {
        FilterApi service = RetrofitClient.getRetrofit().create(FilterApi.class);
        // The full URL bypasses the base URL, but the RetrofitClient interceptor can still swap
        // its scheme, host and port when the server property is set.
        Call<Map<String, ArtBotGroup>> call = service.fetchFilterGroups("https://photoapp.example/cdn2/selfix_filters_with_without_cartoons.json");

        timber.log.Timber.i("getFiltersInGroups request %s", call.request());

        // One red toast is built before the call and shared by both error paths, which only change
        // its text; it stays up for 3500 ms.
        Style errorStyle = new Style();
        final com.github.johnpersano.supertoasts.library.SuperToast errorToast =
                com.github.johnpersano.supertoasts.library.SuperActivityToast.create(context, errorStyle, 1);
        errorToast.setDuration(3500);
        errorToast.setFrame(Style.FRAME_KITKAT);
        errorToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        errorToast.setAnimations(Style.ANIMATIONS_POP);

        call.enqueue(new Callback<Map<String, ArtBotGroup>>() {
            @Override
            public void onResponse(Call<Map<String, ArtBotGroup>> call, Response<Map<String, ArtBotGroup>> response) {
                int statusCode = response.code();
                timber.log.Timber.d("HTTP status code %s", statusCode);

                // A successful reply with an empty body is dropped with no callback and no toast;
                // a network failure shows the error toast with its reason.
                if (response.isSuccessful()) {
                    if (response.body() != null && callback != null) {
                        callback.onLoaded(response.body());
                    }
                } else {
                    // For example, a 503 reply shows "Error code: 503".
                    errorToast.setText("Error code: " + statusCode);
                    errorToast.show();
                }
            }

            @Override
            public void onFailure(Call<Map<String, ArtBotGroup>> call, Throwable t) {
                timber.log.Timber.e(t, "getFiltersInGroups onFailure");
                errorToast.setText(t.getLocalizedMessage());
                errorToast.show();
            }
        });
    }

    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }

    public static void uploadImage(Context context, Bitmap bitmap, final UploadCallback callback) {
        FilterApi service = RetrofitClient.getRetrofit().create(FilterApi.class);

        // Starts empty so that if compressing throws, for instance on a null bitmap, the error is
        // logged and a zero-length file is still uploaded.
        byte[] fileBytes = new byte[0];
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, the highest, buffered wholly in memory before sending.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            fileBytes = outputStream.toByteArray();
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }

        // Sent as the multipart field "file" with the fixed file name "filename" and type
        // image/jpg.
        Call<ImageId> call = service.uploadImage(
                MultipartBody.Part.createFormData(
                        "file", "filename",
                        RequestBody.create(MediaType.parse("image/jpg"), fileBytes)
                )
        );

        timber.log.Timber.i("uploadImage request %s", call.request());

        call.enqueue(new Callback<ImageId>() {
            @Override
            public void onResponse(Call<ImageId> call, Response<ImageId> response) {
                // A non-success status is shown by its code and, as on a network failure, the
                // stored image id is reset.
                if (response.isSuccessful() && response.body() != null) {
                    timber.log.Timber.i("imageId %s", response.body().getId());
                    if (callback != null) {
                        callback.onUploaded(response.body());
                    }
                } else if (!response.isSuccessful()) {
                    Toast.makeText(context, "Error code: " + response.code(), Toast.LENGTH_SHORT).show();
                    App.getInstance().setImageId("");
                }
            }

            @Override
            public void onFailure(Call<ImageId> call, Throwable t) {
                timber.log.Timber.e(t, "uploadImage onFailure");
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                App.getInstance().setImageId("");
            }
        });
    }

    /**
     * At most one of these is called per finished request, and none when a successful reply has no
     * body; onError gets a null Throwable when the message comes from the server.
     */
    public interface TransformCallback {
        void onSuccess(ResponseBody responseBody);

        void onError(Throwable t, String errorMessage);
    }

    public static void setFilter(String imageId, String filterId, final TransformCallback callback) {
        FilterApi service = RetrofitClient.getRetrofit().create(FilterApi.class);
        // Serialised to JSON by the Gson converter of the shared client.
        ImageIdAndFilter imageIdAndFilter = new ImageIdAndFilter(imageId, filterId);

        Call<ResponseBody> call = service.transformImage(imageIdAndFilter);

        timber.log.Timber.i("setFilter request %s", call.request());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                timber.log.Timber.d("response.isSuccessful() %s", response.isSuccessful());
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // A successful reply with no body ends here without any callback.
                    if (responseBody != null) {
                        MediaType contentType = responseBody.contentType();
                        // Without a content type, the body is assumed to be an image and goes to
                        // onSuccess.
                        if (contentType != null) {
                            try {
                                String type = contentType.toString();

                                // A JSON body is passed on as an error message instead of an image
                                if (type.startsWith("application/json")) {
                                    if (callback != null) {
                                        // string() reads the whole body and closes it; a read
                                        // failure lands in the catch below.
                                        callback.onError(null, responseBody.string());
                                    }
                                    return;
                                }
                            } catch (IOException e) {
                                timber.log.Timber.e(e);
                                if (callback != null) {
                                    callback.onError(e, e.getMessage());
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            // The body arrives unread, so the callback must consume and close it.
                            callback.onSuccess(responseBody);
                        }
                    }
                } else {
                    timber.log.Timber.i("response is not successful %s", response.toString());

                    if (response.code() == 404) {
                        // Guarded so that a failure while logging the URL cannot skip the onError
                        // call below.
                        try {
                            String url = response.raw().request().url().toString();
                            timber.log.Timber.i("Page Not Found: %s", url);
                        } catch (Exception e) {
                            timber.log.Timber.e(e, "response.raw().request().url()");
                        }
                    }

                    if (callback != null) {
                        // For example, a 500 reply yields the message "response.code 500".
                        String message = "response.code " + response.code();
                        callback.onError(null, message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                timber.log.Timber.e(t, "setFilter onFailure");

                if (callback != null) {
                    // The message can be null when the Throwable carries none.
                    callback.onError(t, t.getMessage());
                }
            }
        });
    }
}
