// Stand-in for a video upload SDK's client (Aliyun VOD VODUploadClientImpl, shrunk name): sends
// each added file with OkHttp as a POST to the upload address given for it, reporting progress.
package b.a.a.a.b.a;

import android.content.Context;
import b.a.a.a.b.a.g.d_2;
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

public class c_2 {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final Context context;
    private final List<b.a.a.a.b.a.g.b_2> files = new ArrayList<>();
    private final Map<b.a.a.a.b.a.g.b_2, String[]> authAddress = new IdentityHashMap<>();
    private String region;
    private boolean recordProgress;
    private b_2 callback;

    public c_2(Context context) {
        this.context = context;
    }

    /** Region. */
    public void w(String region) { this.region = region; }

    /** Whether upload progress is recorded. */
    public void v(boolean enabled) { recordProgress = enabled; }

    /** Init with the callback. */
    public void q(b_2 callback) { this.callback = callback; }

    /** Sets the auth and address for a file; called from the callback's c(). */
    public synchronized void x(b.a.a.a.b.a.g.b_2 info, String uploadAuth, String uploadAddress) {
        authAddress.put(info, new String[]{uploadAuth, uploadAddress});
    }

    /** Adds a file. */
    public synchronized void o(String path, d_2 vodInfo) {
        files.add(new b.a.a.a.b.a.g.b_2(path, vodInfo));
    }

    /** Starts uploading the added files on a background thread. */
    public synchronized void y() {
        List<b.a.a.a.b.a.g.b_2> pending = new ArrayList<>(files);
        files.clear();
        new Thread(() -> {
            for (b.a.a.a.b.a.g.b_2 info : pending) upload(info);
        }, "vod-upload").start();
    }

    private void upload(b.a.a.a.b.a.g.b_2 info) {
        callback.c(info);
        String[] aa;
        synchronized (this) { aa = authAddress.remove(info); }
        String auth = aa == null ? null : aa[0];
        String address = aa == null ? "" : aa[1];
        File file = new File(info.d());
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
                        callback.b(info, sent, total);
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
            callback.a(info, "NETWORK", e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        }
        try (Response r = response) {
            if (r.isSuccessful()) {
                callback.d(info);
            } else {
                String msg;
                try { msg = r.body() != null ? r.body().string() : r.message(); } catch (IOException e) { msg = r.message(); }
                callback.a(info, String.valueOf(r.code()), msg);
            }
        }
    }
}
