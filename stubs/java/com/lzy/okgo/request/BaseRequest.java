// Stand-in for OkGo 2.x's BaseRequest (not served here): builds and enqueues a real OkHttp 3.12 call.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Common part of GET and POST: url, tag and parameters, and the asynchronous execution.
 * Results reach the callback on the main thread; a cancelled call only ever gets onError.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    /**
     * Only url parameters, files and a tag are kept in this stub, whereas OkGo 2.x's request also
     * holds headers, cache mode and key, and retry count.
     */
    protected final Map<String, List<String>> urlParams = new LinkedHashMap<>();
    protected final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** isReplace defaults to true: a new value replaces the key's earlier values. */
    public R params(String key, String value, boolean... isReplace) {
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParams.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            urlParams.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    /** Builds the okhttp Request for this method. */
    protected abstract Request buildRequest();

    /**
     * Unlike OkGo 2.x, no onBefore or onAfter callback is called and no cache mode or retry is
     * applied; the call goes straight to OkHttp.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Call call = okGo.getOkHttpClient().newCall(buildRequest());
        okGo.addCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(call, null, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(call, response, new IllegalStateException(
                            "HTTP " + response.code() + " " + response.message()), callback);
                    return;
                }
                T result;
                try {
                    result = callback.convertSuccess(response);
                } catch (Exception e) {
                    response.close();
                    deliverError(call, response, e, callback);
                    return;
                }
                deliverSuccess(call, response, result, callback);
            }
        });
    }

    private <T> void deliverSuccess(final Call call, final Response response, final T result,
                                    final AbsCallback<T> callback) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().removeCall(call);
                if (call.isCanceled()) {
                    callback.onError(call, response, new IOException("Canceled"));
                } else {
                    callback.onSuccess(result, call, response);
                }
            }
        });
    }

    private static <T> void deliverError(final Call call, final Response response, final Exception e,
                                         final AbsCallback<T> callback) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().removeCall(call);
                callback.onError(call, response, e);
            }
        });
    }
}
