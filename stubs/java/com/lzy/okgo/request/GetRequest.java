// Stand-in for OkGo 2.x's GetRequest (not served here): plain GET through OkHttp 3.12.
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET; any parameters go into the query string.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
            for (String value : entry.getValue()) {
                httpUrl.addQueryParameter(entry.getKey(), value);
            }
        }
        return new Request.Builder().url(httpUrl.build()).tag(tag).get().build();
    }
}
