// Stand-in for a video upload SDK's video info (Aliyun VOD VodInfo, shrunk name): plain values.
package b.a.a.a.b.a.g;

public class d_2 {
    public String title;
    public String desc;
    public Integer cateId;
    public Boolean isProcess;

    /** Title. */
    public void m(String title) { this.title = title; }

    /** Description. */
    public void j(String desc) { this.desc = desc; }

    /** Category id. */
    public void i(Integer cateId) { this.cateId = cateId; }

    /** Whether the server processes the video. */
    public void l(Boolean isProcess) { this.isProcess = isProcess; }
}
