// Stand-in for a video upload SDK's client (Aliyun VOD VODUploadClientImpl): sends
// each added file with OkHttp as a POST to the upload address given for it, reporting progress.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Unlike the Aliyun VOD SDK, which decodes the upload address and auth it is given and sends the
 * file to Alibaba Cloud OSS, this stub uses the address string itself as the POST URL and the auth
 * as an Authorization header. Region and the progress-record flag are stored but never read. A
 * file with no address set gets "" as its URL, which OkHttp rejects with IllegalArgumentException,
 * reported as a "NETWORK" failure.
 */
public class VODUploadClientImpl {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final Context context;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String[]> authAddress = new IdentityHashMap<>();
    private String region;
    private boolean recordProgress;
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
        this.context = context;
    }

    /** Region. */
    public void setRegion(String region) { this.region = region; }

    /** Whether upload progress is recorded. */
    public void setRecordUploadProgressEnabled(boolean enabled) { recordProgress = enabled; }

    /** Init with the callback. */
    public void init(VODUploadCallback callback) { this.callback = callback; }

    /** Sets the auth and address for a file; called from the callback's onUploadStarted(). */
    public synchronized void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        authAddress.put(info, new String[]{uploadAuth, uploadAddress});
    }

    /** Adds a file. */
    public synchronized void addFile(String path, VodInfo vodInfo) {
        files.add(new UploadFileInfo(path, vodInfo));
    }

    /** Starts uploading the added files on a background thread. */
    public synchronized void start() {
        List<UploadFileInfo> pending = new ArrayList<>(files);
        files.clear();
        new Thread(() -> {
            for (UploadFileInfo info : pending) upload(info);
        }, "vod-upload").start();
    }

    private void upload(UploadFileInfo info) {
        callback.onUploadStarted(info);
        String[] aa;
        synchronized (this) { aa = authAddress.remove(info); }
        String auth = aa == null ? null : aa[0];
        String address = aa == null ? "" : aa[1];
        File file = new File(info.getFilePath());
        RequestBody body = new RequestBody() {
            @Override public MediaType contentType() { return MediaType.get("application/octet-stream"); }
            @Override public long contentLength() { return file.length(); }
            @Override public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length(), sent = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        sink.write(buf, 0, n);
                        sent += n;
                        callback.onUploadProgress(info, sent, total);
                    }
                }
            }
        };
        Response response;
        try {
            Request.Builder rb = new Request.Builder().url(address).post(body);
            if (auth != null && !auth.isEmpty()) rb.header("Authorization", auth);
            response = HTTP.newCall(rb.build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            callback.onUploadFailed(info, "NETWORK", e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        }
        try (Response r = response) {
            if (r.isSuccessful()) {
                callback.onUploadSucceed(info);
            } else {
                String msg;
                try { msg = r.body() != null ? r.body().string() : r.message(); } catch (IOException e) { msg = r.message(); }
                callback.onUploadFailed(info, String.valueOf(r.code()), msg);
            }
        }
    }
}
