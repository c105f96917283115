package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api;

import g.x;

import j.s;

/**
 * Lazily creates one shared Retrofit instance. The check-then-set is not synchronized, so racing
 * first calls may each build a client.
 */
public class RetrofitClient {

    private static s retrofit = null;

    private static final String baseUrl = "https://filters.photoapp.example";

    public static s getRetrofit() {
        if (retrofit == null) {

            x.b_2 okHttpBuilder = new x.b_2();
            try {
                g.i0.a_2 loggingInterceptor = new g.i0.a_2();
                // BASIC logs only the request and response lines, not headers or bodies, so image
                // bytes stay out of the logs.
                loggingInterceptor.a(g.i0.a_2.a_3.BASIC);
                okHttpBuilder.a(loggingInterceptor);
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }

            s.b_2 retrofitBuilder = new s.b_2();
            retrofitBuilder.a(baseUrl);
            retrofitBuilder.a(j.x.a.a_2.a());
            retrofitBuilder.a(okHttpBuilder.a());

            retrofit = retrofitBuilder.a();
        }

        return retrofit;
    }
}
