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

    /**
     * System property naming the filter server to use in place of both hosts the code names (this
     * base URL and the catalogue's), e.g. http://localhost:8080 for the local stand-in server.
     */
    public static final String SERVER_PROPERTY = "artbot.server";

    public static Retrofit getRetrofit() {
        if (retrofit == null) {

            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            // Read on every request, so the setting applies even after the client was built.
            okHttpBuilder.addInterceptor(chain -> {
                okhttp3.Request request = chain.request();
                String server = System.getProperty(SERVER_PROPERTY);
                if (server != null && !server.isEmpty()) {
                    okhttp3.HttpUrl target = okhttp3.HttpUrl.get(server);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
                }
                return chain.proceed(request);
            });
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
            // Callbacks touch views: run them on the main thread, as Retrofit does on a device
            // (it only finds the platform by the VM's name).
            android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            retrofitBuilder.callbackExecutor(mainHandler::post);

            retrofit = retrofitBuilder.build();
        }

        return retrofit;
    }
}
