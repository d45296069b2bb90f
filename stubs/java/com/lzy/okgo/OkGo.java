// Stand-in for OkGo 2.x's OkGo (not served here): real HTTP through OkHttp 3.12.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point: one shared OkHttpClient (system proxy properties honoured through OkHttp's default
 * ProxySelector), callbacks delivered on the main thread. Every call stays tracked from enqueue
 * until its last callback has run, so cancelTag/cancelAll also stop answers already on their way.
 */
public class OkGo {
    private static OkGo sInstance;

    private final OkHttpClient mOkHttpClient;
    private final Set<Call> mCalls = new HashSet<>();

    private OkGo() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    public static <T> PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static <T> GetRequest get(String url) {
        return new GetRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** A fresh handler each time, so it always belongs to the current main looper. */
    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    public void addCall(Call call) {
        synchronized (mCalls) {
            mCalls.add(call);
        }
    }

    public void removeCall(Call call) {
        synchronized (mCalls) {
            mCalls.remove(call);
        }
    }

    /** 取消带有该tag的请求 */
    public void cancelTag(Object tag) {
        for (Call call : snapshot()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** 取消所有请求 */
    public void cancelAll() {
        for (Call call : snapshot()) {
            call.cancel();
        }
    }

    private List<Call> snapshot() {
        synchronized (mCalls) {
            return new ArrayList<>(mCalls);
        }
    }
}
