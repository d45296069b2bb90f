// Stand-in for OkGo 2.x's PostRequest (not served here): form or multipart POST through OkHttp 3.12.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST with the parameters as a form body; multipart/form-data as soon as a file parameter is present.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    /** Adds the files under one key; an empty list adds nothing. */
    public PostRequest addFileParams(String key, List<File> files) {
        if (files != null && !files.isEmpty()) {
            List<File> values = fileParams.get(key);
            if (values == null) {
                values = new ArrayList<>();
                fileParams.put(key, values);
            }
            values.addAll(files);
        }
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        // Only a file parameter switches this body to multipart; the library also has a
        // forced-multipart option and raw string, JSON and byte bodies, which have no counterpart
        // in this class.
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value == null ? "" : value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value == null ? "" : value);
                }
            }
            for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).tag(tag).post(body).build();
    }
}
