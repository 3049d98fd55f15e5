// Stand-in for OkGo's POST request: the params go as a form body, or as a multipart body together
// with the files when there are any.
package com.lzy.okgo.request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Has no upString, upJson or isMultipart, all of which OkGo's PostRequest offers. Here the body is
 * always a form or a multipart.
 */
public class PostRequest extends BaseRequest {

    /**
     * Every file is sent as application/octet-stream, whereas OkGo picks each file's type from its
     * name.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final LinkedHashMap<String, List<File>> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /** adds a file under the key */
    public PostRequest params(String key, File file) {
        List<File> list = files.get(key);
        if (list == null) {
            list = new ArrayList<>();
            files.put(key, list);
        }
        list.add(file);
        return this;
    }

    /** the files under the key (replacing earlier ones) */
    public PostRequest addFileParams(String key, List<File> fileList) {
        List<File> list = new ArrayList<>();
        for (Object o : fileList) {
            if (o instanceof File) {
                list.add((File) o);
            }
        }
        files.put(key, list);
        return this;
    }

    @Override
    protected Request.Builder buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                for (File file : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, FILE_TYPE));
                }
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
