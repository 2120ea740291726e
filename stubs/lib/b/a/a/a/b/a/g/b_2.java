// Stand-in for a video upload SDK's file info (Aliyun VOD UploadFileInfo, shrunk name).
package b.a.a.a.b.a.g;

public class b_2 {
    private final String filePath;
    private final d_2 vodInfo;

    public b_2(String filePath, d_2 vodInfo) {
        this.filePath = filePath;
        this.vodInfo = vodInfo;
    }

    /** File path. */
    public String d() {
        return filePath;
    }
}
