package com.dalteria.atam.apiCommunication;

import android.os.Handler;
import android.os.Looper;

import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.utils.SharedPreference;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on R.string.server_url, which must end with "/" because every path
 * in ApiService is relative. While a user is signed in, each request carries
 * "Authorization: Bearer <access token>"; the token is read when the request is sent.
 */
public class ServiceGenerator {

    /**
     * One client for every service, so its connections and threads are shared.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String accessToken = SharedPreference.getUserAccessToken();
                    if (!accessToken.isEmpty()) {
                        request = request.newBuilder()
                                .header("Authorization", "Bearer " + accessToken)
                                .build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    public static <S> S createService(Class<S> serviceClass) {
        return retrofit().create(serviceClass);
    }

    /**
     * Callbacks are posted to the main thread, as every caller updates views from them.
     */
    public static Retrofit retrofit() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AtamApplication.getAppContext().getString(R.string.server_url))
                .client(httpClient)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
