// Stand-in for OkGo 2.x's AbsCallback (not served here): base of the callbacks the app passes to execute().
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * convertSuccess runs on the OkHttp thread for a 2xx response; the other methods run on the main thread.
 */
public abstract class AbsCallback<T> {

    /** Turns the response body into the result; called off the main thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    /**
     * No onBefore or onAfter here, unlike OkGo.
     */
    public abstract void onSuccess(T t, Call call, Response response);

    /** Network failure, non-2xx answer, unreadable body or cancellation; response may be null. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** 下载进度，主线程回调 */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
