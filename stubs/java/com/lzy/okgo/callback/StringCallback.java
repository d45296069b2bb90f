// Stand-in for OkGo 2.x's StringCallback (not served here): the response body as a String.
package com.lzy.okgo.callback;

import okhttp3.Response;

/**
 * Body decoded with the charset of its Content-Type, UTF-8 when none is given.
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
