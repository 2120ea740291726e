// Stand-in for a video upload SDK's callback (Aliyun VOD VODUploadCallback, shrunk name).
// Methods run on the upload thread.
package b.a.a.a.b.a;

public abstract class b_2 {
    /** Upload failed: code is the HTTP status or "NETWORK". */
    public void a(b.a.a.a.b.a.g.b_2 info, String code, String message) {}

    /** Bytes sent so far of total. */
    public void b(b.a.a.a.b.a.g.b_2 info, long uploadedSize, long totalSize) {}

    /** A file starts; auth and address for it are set here with c_2.x(). */
    public void c(b.a.a.a.b.a.g.b_2 info) {}

    /** Upload succeeded. */
    public void d(b.a.a.a.b.a.g.b_2 info) {}

    /** Upload auth expired. */
    public void e() {}
}
