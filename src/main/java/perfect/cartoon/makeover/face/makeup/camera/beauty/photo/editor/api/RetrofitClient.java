package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Lazily creates one shared Retrofit instance. The check-then-set is not synchronized, so racing
 * first calls may each build a client.
 */
public class RetrofitClient {

    private static Retrofit retrofit = null;

    private static final String baseUrl = "https://filters.photoapp.example";

    public static Retrofit getRetrofit() {
        if (retrofit == null) {

            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            try {
                okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
                // BASIC logs only the request and response lines, not headers or bodies, so image
                // bytes stay out of the logs.
                loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
                okHttpBuilder.addInterceptor(loggingInterceptor);
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            retrofitBuilder.client(okHttpBuilder.build());

            retrofit = retrofitBuilder.build();
        }

        return retrofit;
    }
}
