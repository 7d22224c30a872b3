package com.fenvozo.livestore.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClass {

    /**
     * Builds a new client on every call. serverUrl must end in "/" or Retrofit rejects it.
     */
    public static APIService getAPIService(String serverUrl) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Answers reach the caller on the main thread, which updates the views.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(APIService.class);
    }
}
