package com.norrino.android.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrino.android.R;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. Its base URL is the string resource base_url, which the system
 * property norrino.base_url overrides (a run or a test pointing the app at a backend on another port).
 * It is built once, and again only when that setting changes. Callbacks run on the main thread, as Retrofit
 * does on a phone (off a phone, as under Robolectric, it would run them on OkHttp's threads).
 */
public class ApiClient {
    private static Retrofit retrofit = null;
    private static String retrofitBaseUrl = null;

    public static synchronized Retrofit getClient(Context context) {
        String baseUrl = System.getProperty("norrino.base_url", context.getString(R.string.base_url));
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder().build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    })
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
