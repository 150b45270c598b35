package com.welritix.network;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import com.welritix.extras.UrlEndpoints;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Builds the server's services. The base URL is UrlEndpoints.BASE_URL unless the system property
 * "learnhub.base_url" names another server.
 */
public class RetrofitBuilder {

    /**
     * Kotlin models keep their property defaults for keys the JSON leaves out.
     */
    public static final Moshi MOSHI = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();

    /**
     * Shared base; newBuilder lets each auth client reuse its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().build();

    /**
     * Every request carries "Authorization: Bearer <token>" while a token is stored.
     */
    public static <T> T createServiceWithAuth(Class<T> service, final TokenManager tokenManager) {
        // A new client per call, so each service made here has its own interceptor bound to its
        // TokenManager.
        OkHttpClient authClient = client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // Read on every request, so a token stored or deleted later takes effect on the
                // next call.
                String token = tokenManager.getToken();
                if (token != null) {
                    builder.header("Authorization", "Bearer " + token);
                }
                return chain.proceed(builder.build());
            }
        }).build();

        // Retrofit requires the base URL to end in '/', and ApiService's relative paths resolve
        // under it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("learnhub.base_url", UrlEndpoints.BASE_URL))
                .client(authClient)
                .addConverterFactory(MoshiConverterFactory.create(MOSHI))
                .build();
        return retrofit.create(service);
    }
}
